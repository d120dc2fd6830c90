/*
 * Adapts purchases from Google Play Billing, the in-app billing v3 helper and Samsung IAP to one
 * shape. Each constructor fills only the fields its source provides, and createIabHelperPurchase
 * rebuilds a helper purchase from the stored data.
 */
package com.syvitia.sdk.payment.bean;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.syvitia.util.LogUtils;

import org.json.JSONException;

/**
 * A purchase as a store client reports it, whatever the store.
 */
public class IGGPaymentClientPurchase {
    private static final String TAG = "IGGPaymentClientPurchase";

    private String type;
    private String sku;
    private String token;
    private String purchaseId;
    private String originalJson;
    private String signature;
    private boolean acknowledged;
    /**
     * Stays true unless a Samsung source says otherwise; the two Google constructors never change
     * it.
     */
    private boolean consumable = true;

    /** Google Play Billing */
    public IGGPaymentClientPurchase(String skuType, com.android.billingclient.api.Purchase purchase) {
        type = skuType;
        sku = purchase.getSku();
        token = purchase.getPurchaseToken();
        purchaseId = purchase.getOrderId();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
        // Only this constructor sets acknowledged; every other source leaves it false.
        acknowledged = purchase.isAcknowledged();
    }

    /** In-app billing v3 helper */
    public IGGPaymentClientPurchase(com.android.trivialdrives.util.Purchase purchase) {
        type = purchase.getItemType();
        sku = purchase.getSku();
        token = purchase.getToken();
        purchaseId = purchase.getOrderId();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }

    /** Samsung, a new payment */
    public IGGPaymentClientPurchase(PurchaseVo purchase) {
        // Samsung purchases leave type, token and signature null; purchaseId and originalJson come
        // from the purchase's own id and JSON string.
        sku = purchase.getItemId();
        purchaseId = purchase.getPurchaseId();
        originalJson = purchase.getJsonString();
        consumable = purchase.getIsConsumable();
    }

    /** Samsung, an owned item */
    public IGGPaymentClientPurchase(OwnedProductVo purchase) {
        // Same mapping as for a new payment, but taken from an owned item.
        sku = purchase.getItemId();
        purchaseId = purchase.getPurchaseId();
        originalJson = purchase.getJsonString();
        consumable = purchase.getIsConsumable();
    }

    /**
     * The helper's own purchase again, or null when it cannot be rebuilt.
     */
    public com.android.trivialdrives.util.Purchase createIabHelperPurchase() {
        try {
            // Rebuilds from type, originalJson and signature only; a JSONException or runtime
            // failure is logged here, so callers see just the null result and never the exception.
            return new com.android.trivialdrives.util.Purchase(type, originalJson, signature);
        } catch (JSONException | RuntimeException e) {
            LogUtils.e(TAG, "createIabHelperPurchase", e);
            return null;
        }
    }

    public String getSku() {
        return sku;
    }

    /**
     * Null for Samsung purchases, which have no token.
     */
    public String getToken() {
        return token;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isConsumable() {
        return consumable;
    }
}
