/*
 * Receives the outcome of email binding: an exception, a success flag and the email that is bound.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

public interface BindEmailListener {
    void onBind(IGGException exception, boolean success, String boundEmail);
}
