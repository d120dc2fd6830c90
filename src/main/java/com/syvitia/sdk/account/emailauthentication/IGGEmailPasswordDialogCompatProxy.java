/*
 * Supplies the access key, game id and language that the email password pages are opened with.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * Values the email password pages are opened with.
 */
public interface IGGEmailPasswordDialogCompatProxy {
    String getAccessKey();

    String getGameId();

    String getLang();
}
