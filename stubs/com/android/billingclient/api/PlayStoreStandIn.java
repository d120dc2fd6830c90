/*
 * Stand-in for the Google Play Store's billing service that the Billing Library talks to (not to
 * be had here). It keeps a catalogue of SKU details and the purchases it holds. It answers unpaid:
 * a purchase flow ends cancelled unless a test's own call to pay(sku) has set that purchase as paid.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> held = new LinkedHashMap<>();
    private static final Map<String, String> heldTypes = new LinkedHashMap<>();
    private static int orders;

    private PlayStoreStandIn() {
    }

    /** Puts a SKU in the catalogue. */
    public static synchronized void addSku(String sku, String type, String price, long priceMicros, String currencyCode) {
        try {
            catalogue.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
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
        heldTypes.clear();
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
    static synchronized Purchase purchase(SkuDetails sku, String accountId, String packageName) throws JSONException {
        if (!paid.remove(sku.getSku())) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA.STANDIN-" + (++orders)).put("packageName", packageName)
                .put("productId", sku.getSku()).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false)
                .put("obfuscatedAccountId", accountId == null ? "" : accountId).toString();
        Purchase purchase = new Purchase(json, "");
        held.put(token, purchase);
        heldTypes.put(token, sku.getType());
        return purchase;
    }

    /** Whether the store holds this purchase: the payment server's receipt check. */
    public static synchronized boolean holds(String token) {
        return held.containsKey(token);
    }

    static synchronized List<Purchase> held(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<String, Purchase> e : held.entrySet()) {
            if (heldTypes.get(e.getKey()).equals(type)) {
                found.add(e.getValue());
            }
        }
        return found;
    }

    static synchronized boolean acknowledge(String token) throws JSONException {
        Purchase purchase = held.get(token);
        if (purchase == null) {
            return false;
        }
        String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
        held.put(token, new Purchase(json, purchase.getSignature()));
        return true;
    }

    static synchronized boolean consume(String token) {
        heldTypes.remove(token);
        return held.remove(token) != null;
    }
}
