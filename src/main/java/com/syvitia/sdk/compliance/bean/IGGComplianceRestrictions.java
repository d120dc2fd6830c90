/*
 * Groups the three kinds of restriction a player can face. Each is set on its own and left null
 * when that kind does not apply, so every getter's result must be null-checked. The setters store
 * the references as given; nothing is copied.
 */
package com.syvitia.sdk.compliance.bean;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

/**
 * 限制: play duration, allowed time of day and purchase caps; each is null when not restricted.
 */
public class IGGComplianceRestrictions {

    private IGGComplianceDurationRestriction duration;
    private IGGComplianceTimeRestriction time;
    private IGGPurchaseRestriction purchase;

    public IGGComplianceDurationRestriction getDuration() {
        return duration;
    }

    public void setDuration(IGGComplianceDurationRestriction duration) {
        this.duration = duration;
    }

    public IGGComplianceTimeRestriction getTime() {
        return time;
    }

    public void setTime(IGGComplianceTimeRestriction time) {
        this.time = time;
    }

    public IGGPurchaseRestriction getPurchase() {
        return purchase;
    }

    public void setPurchase(IGGPurchaseRestriction purchase) {
        this.purchase = purchase;
    }
}
