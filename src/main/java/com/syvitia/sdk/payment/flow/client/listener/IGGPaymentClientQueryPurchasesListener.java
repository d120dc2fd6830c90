/*
 * Receives the result of querying purchases: the exception describing any failure and the
 * purchases found.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(IGGException exception, List<IGGPaymentClientPurchase> purchases);
}
