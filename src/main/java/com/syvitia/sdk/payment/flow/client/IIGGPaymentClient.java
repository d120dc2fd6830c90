/*
 * The store-neutral contract each client implements: results come back through listeners rather
 * than return values, and only onActivityResult answers directly.
 */
package com.syvitia.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * 支付客户端 (one per store)
 */
public interface IIGGPaymentClient {

    void init(IGGPaymentClientInitializeListener listener);

    void purchaseFlow(String sku, String skuType, String accountId, String payload, IGGPaymentClientPurchasedListener listener);

    void queryPurchases(IGGPaymentClientQueryPurchasesListener listener);

    /**
     * Acknowledge and consume both take a payload and a purchase already wrapped as
     * IGGPaymentClientPurchase, whichever store produced it.
     */
    void acknowledgePurchase(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientAcknowledgePurchaseListener listener);

    void consume(IGGPaymentClientPurchase purchase, String payload, IGGPaymentClientConsumePurchaseListener listener);

    /**
     * In-app and subscription SKUs arrive in separate lists; the proxy answers with an empty list
     * when there is no store client.
     */
    void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, IGGPaymentClientQuerySkuDetailsResponseListener listener);

    /**
     * The proxy returns false when there is no client.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The proxy forwards this only to an existing client.
     */
    void destroy();
}
