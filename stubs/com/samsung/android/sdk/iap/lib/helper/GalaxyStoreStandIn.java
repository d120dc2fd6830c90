/*
 * Stand-in for the Galaxy Store's IAP service that IapHelper talks to (not to be had here). It keeps
 * the products on sale and the purchases it holds. It answers unpaid: a payment ends cancelled
 * unless a test's own call to pay(itemId) has set that purchase as paid.
 */
package com.samsung.android.sdk.iap.lib.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GalaxyStoreStandIn {
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Paid item ids, each with the pass-through parameter to hand back (null: the one given). */
    private static final Map<String, String> paid = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int purchases;

    private GalaxyStoreStandIn() {
    }

    public static synchronized void addProduct(String itemId, String name, double price, String currencyCode, boolean consumable) {
        try {
            products.put(itemId, new JSONObject().put("mItemId", itemId).put("mItemName", name).put("mItemPrice", price)
                    .put("mItemPriceString", currencyCode + " " + price).put("mCurrencyCode", currencyCode)
                    .put("mType", "item").put("mConsumableYN", consumable));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the next payment of this item as paid. */
    public static synchronized void pay(String itemId) {
        paid.put(itemId, null);
    }

    /** Sets the next payment of this item as paid, handing back another pass-through parameter. */
    public static synchronized void pay(String itemId, String passThroughParam) {
        paid.put(itemId, passThroughParam);
    }

    public static synchronized void reset() {
        products.clear();
        paid.clear();
        owned.clear();
    }

    static synchronized JSONObject product(String itemId) {
        return products.get(itemId);
    }

    /** The products' JSON; null when one of the ids is not on sale. */
    static synchronized List<String> productJsons(String itemIds) {
        for (String id : itemIds.isEmpty() ? new String[0] : itemIds.split(",")) {
            if (!products.containsKey(id)) {
                return null;
            }
        }
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : products.entrySet()) {
            if (itemIds.isEmpty() || ("," + itemIds + ",").contains("," + e.getKey() + ",")) {
                found.add(e.getValue().toString());
            }
        }
        return found;
    }

    /** The purchase's JSON, now owned; null when it was not paid. */
    static synchronized String purchase(String itemId, String passThroughParam) throws JSONException {
        if (!paid.containsKey(itemId)) {
            return null;
        }
        String handedBack = paid.remove(itemId);
        String purchaseId = "SGS-STANDIN-" + (++purchases);
        JSONObject purchase = new JSONObject(products.get(itemId).toString()).put("mPurchaseId", purchaseId)
                .put("mPaymentId", "PAY-" + purchases).put("mPurchaseDate", String.valueOf(System.currentTimeMillis()))
                .put("mPassThroughParam", handedBack != null ? handedBack : passThroughParam);
        owned.put(purchaseId, purchase);
        return purchase.toString();
    }

    /** Whether the store holds this purchase: the payment server's receipt check. */
    public static synchronized boolean holds(String purchaseId) {
        return owned.containsKey(purchaseId);
    }

    static synchronized List<String> owned(String type) {
        List<String> found = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if ("all".equals(type) || purchase.optString("mType").equals(type)) {
                found.add(purchase.toString());
            }
        }
        return found;
    }

    static synchronized boolean consume(String purchaseId) {
        JSONObject purchase = owned.get(purchaseId);
        if (purchase == null || !purchase.optBoolean("mConsumableYN")) {
            return false;
        }
        owned.remove(purchaseId);
        return true;
    }
}
