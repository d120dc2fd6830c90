/*
 * Stand-in for the store's in-app billing v3 service that IabHelper binds to (not to be had here).
 * It keeps a catalogue of SKU details and the purchases it holds. It answers unpaid: a purchase
 * ends cancelled unless a test's own call to pay(sku) has set that purchase as paid.
 */
package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class IabStoreStandIn {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> held = new LinkedHashMap<>();
    private static int orders;

    private IabStoreStandIn() {
    }

    public static synchronized void addSku(String sku, String type, String price, long priceMicros, String currencyCode) {
        try {
            catalogue.put(sku, new SkuDetails(type, new JSONObject().put("productId", sku).put("type", type)
                    .put("price", price).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currencyCode).toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the next purchase of this SKU as paid. */
    public static synchronized void pay(String sku) {
        paid.add(sku);
    }

    public static synchronized void reset() {
        catalogue.clear();
        paid.clear();
        held.clear();
    }

    static synchronized SkuDetails sku(String sku) {
        return catalogue.get(sku);
    }

    static synchronized List<SkuDetails> details(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    /** A paid purchase of the SKU, now held; null when it was not paid. */
    static synchronized Purchase purchase(String type, String sku, String payload, String packageName) throws JSONException {
        if (!paid.remove(sku)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "IAB.STANDIN-" + (++orders)).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload == null ? "" : payload).put("purchaseToken", token).toString();
        Purchase purchase = new Purchase(type, json, "");
        held.put(token, purchase);
        return purchase;
    }

    /** Whether the store holds this purchase: the payment server's receipt check. */
    public static synchronized boolean holds(String token) {
        return held.containsKey(token);
    }

    static synchronized List<Purchase> held() {
        return new ArrayList<>(held.values());
    }

    static synchronized boolean consume(String token) {
        return held.remove(token) != null;
    }
}
