/*
 * A mutable holder filled through setters with a limited flag, a kind from
 * IGGPaymentPurchaseLimitation, and a message.
 */
package com.syvitia.sdk.payment.bean;

/**
 * 支付限制状态
 */
public class IGGPaymentLimitStateResult {
    /**
     * Stays null until it is set, whatever the value of limit.
     */
    private IGGPaymentPurchaseLimitation limitation;
    private boolean limit;
    private String message;

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public void setLimitation(IGGPaymentPurchaseLimitation limitation) {
        this.limitation = limitation;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
