/*
 * Lists the kinds of purchase limitation, each with its own single-bit value.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Purchase limits; the values are bit flags, None being no flag.
 */
public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(1 << 1),
    IGGPaymentPurchaseLimitationRunOutOfQuota(1 << 2);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    /**
     * Distinct bits combine without clashing: User with Device is 1 | 2 = 3, and None's 0 sets no
     * bit.
     */
    public int getValue() {
        return value;
    }
}
