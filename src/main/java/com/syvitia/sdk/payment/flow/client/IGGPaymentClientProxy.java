/*
 * Picks one store client from the payment type at construction and forwards every
 * IIGGPaymentClient call to it. When there is no client, each call instead answers its listener
 * immediately on the calling thread: operations fail with a new 120303 error, the price query
 * succeeds with an empty list, onActivityResult returns false and destroy does nothing.
 */
package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The store client of a payment type: Google Play Billing for Google Play, Samsung IAP for Samsung,
 * the in-app billing v3 helper for the stores that speak it (Huawei, Bazaar). Amazon and T-Store
 * purchases are made outside the SDK, so they have no client: their store calls fail (120303),
 * and their price query answers no prices.
 */
public class IGGPaymentClientProxy implements IIGGPaymentClient {

    /**
     * Final and fixed by the constructor; null for every payment type without a case below.
     */
    private final IIGGPaymentClient paymentClient;

    public IGGPaymentClientProxy(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        // The payment type must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (paymentType) {
            case GOOGLE_PLAY:
                paymentClient = new GoogleBillingPaymentClient(activity);
                break;
            case SAMSUNG:
                paymentClient = new SamsungPaymentClient(activity);
                break;
            case HUAWEI:
            case BAZAAR:
                // Both types share the helper client, which receives the type so it can tell them
                // apart.
                paymentClient = new GoogleIabHelperPaymentClient(activity, paymentType);
                break;
            default:
                paymentClient = null;
        }
    }

    /**
     * May return null, so callers that go past the proxy must check for it.
     */
    public IIGGPaymentClient getPaymentClient() {
        return paymentClient;
    }

    private static IGGException noClient() {
        // A new exception is built on each call, so listeners never share one.
        return IGGExceptionUtils.instantiatedIGGException("120303", "10");
    }

    @Override
    public void init(IGGPaymentClientInitializeListener listener) {
        if (paymentClient == null) {
            // Returns right after reporting, so the null client is never used.
            listener.onInitialized(noClient());
            return;
        }
        paymentClient.init(listener);
    }

    @Override
    public void purchaseFlow(String sku, String skuType, String accountId, String payload, IGGPaymentClientPurchasedListener listener) {
        if (paymentClient == null) {
            // No purchase exists, so the second argument is null.
            listener.onPurchased(noClient(), null);
            return;
        }
        paymentClient.purchaseFlow(sku, skuType, accountId, payload, listener);
    }

    @Override
    public void queryPurchases(IGGPaymentClientQueryPurchasesListener listener) {
        if (paymentClient == null) {
            // The purchase list is null here, not empty, unlike the price query below.
            listener.onQueryPurchasesFinished(noClient(), null);
            return;
        }
        paymentClient.queryPurchases(listener);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientAcknowledgePurchaseListener listener) {
        if (paymentClient == null) {
            listener.onAcknowledgeFinished(noClient());
            return;
        }
        paymentClient.acknowledgePurchase(purchase, payload, listener);
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientConsumePurchaseListener listener) {
        if (paymentClient == null) {
            // The given purchase is passed back together with the error.
            listener.onConsumeFinished(noClient(), purchase);
            return;
        }
        paymentClient.consume(purchase, payload, listener);
    }

    @Override
    public void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (paymentClient == null) {
            // Reported as success through noneException, with an empty ArrayList rather than null.
            listener.onSkuDetailsResponse(IGGException.noneException(), new ArrayList<>());
            return;
        }
        paymentClient.querySkuDetails(inAppSkus, subsSkus, listener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without a client; otherwise returns the store client's own answer.
        return paymentClient != null && paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        if (paymentClient != null) {
            paymentClient.destroy();
        }
    }
}
