/*
 * Plain holder for the fields of one verification answer, filled through setters and read through
 * getters. It checks nothing, so state may be null and the numbers are kept as given.
 */
package com.syvitia.sdk.realname.bean;

/**
 * 实名认证结果
 */
public class IGGRealNameVerificationResult {

    private IGGRealNameVerificationState state;
    private boolean minor;
    /**
     * 0 until set; the holder does not check its range.
     */
    private int juvenilesLevel;
    private boolean holiday;

    public IGGRealNameVerificationState getState() {
        return state;
    }

    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    /**
     * @return the minor's age stage, the key of the staged purchase caps
     */
    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    /**
     * @return whether today is a legal holiday
     */
    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }
}
