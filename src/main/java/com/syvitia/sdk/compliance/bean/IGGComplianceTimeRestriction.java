/*
 * Mutable holder for an allowed play window: start and end times as plain strings plus a tips
 * text, each null until set. No parsing or ordering check happens here.
 */
package com.syvitia.sdk.compliance.bean;

/**
 * 游戏时段限制: play is allowed from start to end ("HH:mm").
 */
public class IGGComplianceTimeRestriction {

    private String start;
    private String end;
    private String tips;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
