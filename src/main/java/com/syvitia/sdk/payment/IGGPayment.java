/*
 * A namespace class that holds the purchase failure enum.
 */
package com.syvitia.sdk.payment;

/**
 * 支付
 */
public class IGGPayment {

    /**
     * The ordinal is sent as the detail code of a failed store setup (120303).
     */
    public enum IGGPurchaseFailureType {
        /**
         * Inserting a constant above this one would shift its ordinal, and so the code that is
         * sent.
         */
        IAB_SETUP
    }
}
