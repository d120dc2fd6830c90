/*
 * Immutable counterpart of the email countdown result: the seconds are fixed at construction and
 * there is no setter.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication.bean;

/**
 * A verification code was sent: countdown is the number of seconds before another may be asked for.
 */
public class IGGMobilePhoneNumberVerficationCodeResult {
    private final int countdown;

    public IGGMobilePhoneNumberVerficationCodeResult(int countdown) {
        this.countdown = countdown;
    }

    public int getCountdown() {
        return countdown;
    }
}
