/*
 * Receives the exception and the countdown result from a request for an email verification code.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailVerficationCodeSenderListener {
    void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result);
}
