/*
 * Mutable holder for one play-time limit: a tips text, the rotation and the allowed duration, all
 * filled in through setters.
 */
package com.syvitia.sdk.compliance.bean;

/**
 * 游戏时长限制: hours of play allowed per rotation (e.g. "day").
 */
public class IGGComplianceDurationRestriction {

    /**
     * Value a caller can store in duration to mean there is no limit; a new instance holds 0, not
     * this value.
     */
    public static final double UNLIMITED = -1;

    private String tips;
    private String rotation;
    private double duration;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
