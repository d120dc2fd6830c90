/*
 * Receives the result of the access key check: an exception, whether the key is valid, and the
 * reply data as a JSON string.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

/**
 * dataJson is the response's "data" object (iggid, lifecycle) when the key is valid.
 */
public interface VerifyAccessKeyListener {
    void onComplete(IGGException exception, boolean isAccessKeyValid, String dataJson);
}
