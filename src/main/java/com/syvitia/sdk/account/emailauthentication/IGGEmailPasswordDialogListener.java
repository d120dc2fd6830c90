/*
 * Callback told when an email password dialog is closed; it carries no result.
 */
package com.syvitia.sdk.account.emailauthentication;

public interface IGGEmailPasswordDialogListener {
    void onClose();
}
