/*
 * Mutable holder that the sender fills through setCountdown; the countdown is 0 until it is set.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * A verification code was sent: countdown is the number of seconds before another may be asked for.
 */
public class IGGEmailVerficationCodeSenderResult {
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
