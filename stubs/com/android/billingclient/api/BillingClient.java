/*
 * Stand-in for Google Play Billing Library's BillingClient (the library is not served here).
 * It talks to PlayStoreStandIn and answers on the main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Records nothing, and build() never requires it; Play Billing's build() throws
         * IllegalArgumentException when this was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Setup always finishes with OK here, while Play Billing can answer with an error code such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * A later startConnection makes this client ready again; Play Billing's closed client cannot
     * be reused.
     */
    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The feature name is ignored: every feature is OK once ready, while Play Billing can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Purchase purchase = PlayStoreStandIn.purchase(params.skuDetails, params.accountId, context.getPackageName());
                    if (purchase == null) {
                        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase not paid."), null);
                    } else {
                        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), java.util.Collections.singletonList(purchase));
                    }
                } catch (Exception e) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, String.valueOf(e)), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
                    return;
                }
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""),
                        PlayStoreStandIn.details(params.type, params.skus));
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    // When not ready this answers ITEM_NOT_OWNED; Play Billing answers
                    // SERVICE_DISCONNECTED without a connection.
                    done = ready && PlayStoreStandIn.acknowledge(params.purchaseToken);
                } catch (Exception ignored) {
                    // a purchase that cannot be read stays unacknowledged
                }
                responseListener.onAcknowledgePurchaseResponse(
                        result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // As with acknowledging, not ready gives ITEM_NOT_OWNED, not SERVICE_DISCONNECTED.
                boolean done = ready && PlayStoreStandIn.consume(params.purchaseToken);
                responseListener.onConsumeResponse(
                        result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        }
        List<Purchase> purchases = PlayStoreStandIn.held(skuType);
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }
}
