/*
 * Receives the outcome of sending rating feedback as a single exception argument.
 */
package com.syvitia.sdk.apprating;

import com.syvitia.sdk.error.IGGException;

public interface IGGFeedbackResultListener {

    void onComplete(IGGException exception);
}
