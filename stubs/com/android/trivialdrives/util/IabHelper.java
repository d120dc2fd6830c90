/*
 * Stand-in for the in-app billing v3 helper (com.android.trivialdrives.util, not served here).
 * It talks to IabStoreStandIn instead of the store's billing service and answers on the main
 * thread. A purchase flow ends in handleActivityResult, as with the store's purchase screen.
 */
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private int requestCode;
    private String purchasingType;
    private String purchasingSku;
    private String purchasingPayload;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Ignores the public key, which the helper keeps to verify each purchase's signature; this
     * stub verifies nothing.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Always reports success after one main-thread post and binds no service, while the helper
     * binds the billing service and throws when already set up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        check(false);
        main.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    private void check(boolean needsSetup) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
        if (needsSetup && !setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    /**
     * Ignores the activity and extra params; the helper starts the store's purchase screen from
     * the activity, but this stub opens nothing.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, Bundle extraParams) {
        launch(ITEM_TYPE_INAPP, sku, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData, Bundle extraParams) {
        launch(ITEM_TYPE_SUBS, sku, requestCode, listener, extraData);
    }

    private synchronized void launch(String type, String sku, int code, OnIabPurchaseFinishedListener listener, String extraData) {
        check(true);
        if (purchaseListener != null) {
            throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) because another async operation is in progress.");
        }
        SkuDetails details = IabStoreStandIn.sku(sku);
        if (details == null || !details.getType().equals(type)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item"), null);
            return;
        }
        requestCode = code;
        purchasingType = type;
        purchasingSku = sku;
        purchasingPayload = extraData;
        purchaseListener = listener;
    }

    /** Ends the purchase flow started with this request code; false for any other request. */
    public boolean handleActivityResult(int code, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener;
        Purchase purchase = null;
        synchronized (this) {
            if (code != requestCode || purchaseListener == null) {
                return false;
            }
            listener = purchaseListener;
            purchaseListener = null;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    purchase = IabStoreStandIn.purchase(purchasingType, purchasingSku, purchasingPayload, context.getPackageName());
                } catch (Exception e) {
                    listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
                    return true;
                }
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * Consumes any held purchase, subscriptions too, on the main thread, while the helper refuses
     * subscriptions and consumes on a background thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        check(true);
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean done = IabStoreStandIn.consume(purchase.getToken());
                listener.onConsumeFinished(purchase, done ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        check(true);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory(IabStoreStandIn.held()));
            }
        });
    }

    public void getSkuDetails(final List<String> inappSkus, final List<String> subsSkus, final QuerySkuDetailsFinishedListener listener) {
        check(true);
        main.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>(IabStoreStandIn.details(ITEM_TYPE_INAPP, inappSkus));
                found.addAll(IabStoreStandIn.details(ITEM_TYPE_SUBS, subsSkus));
                listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details refresh successful."), found);
            }
        });
    }

    public void disposeWhenFinished() {
        disposed = true;
        setupDone = false;
    }
}
