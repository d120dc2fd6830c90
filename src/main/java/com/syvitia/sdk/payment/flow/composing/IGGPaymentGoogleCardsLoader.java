/*
 * Asks the inherited service for the items of the IGG id and channel name, and turns every outcome
 * into one call of the cards-loaded listener. A JSON answer goes to the inherited parseResult.
 * Each failure kind becomes a new exception with its own code (120101 unknown, 120102 network,
 * 120103 response data), carrying the cause's integer code along.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;

/**
 * Loads the store cards of a channel from the product API.
 */
public class IGGPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

    public IGGPaymentGoogleCardsLoader(String IGGID, String channelName) {
        super(IGGID, channelName);
    }

    @Override
    public void loadItems(final IGGPaymentCardsLoadedListener listener) {
        service.loadItems(IGGID, channelName, new IGGServiceResultListener() {
            @Override
            public void onFinish(String jsonResult) {
                parseResult(jsonResult, listener);
            }

            @Override
            public void onUnknownError(IGGException error) {
                // Cards are null on every failure path, so a listener must check the exception
                // before using them.
                listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120101", "10", error.getCodeInteger()), null);
            }

            @Override
            public void onNetError(IGGException error) {
                listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120102", "10", error.getCodeInteger()), null);
            }

            @Override
            public void onResponseDataError(IGGException error) {
                listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120103", "20", error.getCodeInteger()), null);
            }
        });
    }
}
