/*
 * Receives the product details answered by a query, together with the exception describing any
 * failure.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface IGGPaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(IGGException exception, List<IGGPaymentClientSkuDetails> skuDetailsList);
}
