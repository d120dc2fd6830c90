/*
 * Reports the end of acknowledging a purchase through the exception it carries.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(IGGException exception);
}
