/*
 * Supplies the access key, game id and secret key for mobile phone number requests, so other
 * values can replace the SDK's defaults.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * Values the mobile phone number requests are signed and sent with.
 */
public interface IGGMobilePhoneNumberAuthenticationCompatProxy {
    String getAccessKey();

    String getGameId();

    String getSecretKey();
}
