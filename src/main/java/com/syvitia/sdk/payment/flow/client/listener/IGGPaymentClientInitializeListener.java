/*
 * Reports that the payment client finished initializing, with its exception.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientInitializeListener {
    void onInitialized(IGGException exception);
}
