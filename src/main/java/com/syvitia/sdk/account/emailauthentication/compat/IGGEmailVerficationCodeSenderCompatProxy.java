/*
 * Supplies the secret key, access key and game id for email verification requests, so other values
 * can replace the SDK's own.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * Values the email verification requests are signed and sent with.
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {
    String getSecretKey();

    String getAccesskey();

    String getGameId();
}
