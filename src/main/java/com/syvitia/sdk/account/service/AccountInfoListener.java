/*
 * Receives the outcome of the account information request: an exception and the reply data as a
 * JSON string.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

public interface AccountInfoListener {
    void onComplete(IGGException exception, String dataJson);
}
