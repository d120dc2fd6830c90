/*
 * A mutable holder of two spending caps, stored as doubles, and a tips text, all set one field at
 * a time.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Anti-addiction spending caps: per purchase and per month (-1 is unlimited).
 */
public class IGGPurchaseRestriction {
    /**
     * A cap that was never set reads 0.0, which is not the -1 that means unlimited.
     */
    private double single;
    private double monthly;
    private String tips;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
