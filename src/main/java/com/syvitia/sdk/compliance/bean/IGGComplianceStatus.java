/*
 * Mutable snapshot of the compliance state, filled in through setters. It records whether
 * real-name verification is on and in which mode, the player's verification result, and whether
 * the guest and minors restrictions apply. Booleans start false and references start null until
 * they are set. RealnameMode.getMode turns the numeric mode from the config into the enum.
 */
package com.syvitia.sdk.compliance.bean;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * 中国版号状态: which parts of the compliance config are on, the player's real-name result and
 * the time the restrictions are judged at.
 */
public class IGGComplianceStatus {

    private IGGRealNameVerificationResult realNameVerificationResult;
    private boolean realNameVerficationEnable;
    private RealnameMode realNameVerficationMode;
    private boolean guestRestrictEnable;
    private boolean minorsRestrictEnable;
    /**
     * A boxed Long, so that null can mean no time was set; unboxing it into a long without a check
     * throws NullPointerException.
     */
    private Long timestamp;

    public IGGRealNameVerificationResult getRealNameVerificationResult() {
        return realNameVerificationResult;
    }

    public void setRealNameVerificationResult(IGGRealNameVerificationResult realNameVerificationResult) {
        this.realNameVerificationResult = realNameVerificationResult;
    }

    public boolean isRealNameVerficationEnable() {
        return realNameVerficationEnable;
    }

    public void setRealNameVerficationEnable(boolean realNameVerficationEnable) {
        this.realNameVerficationEnable = realNameVerficationEnable;
    }

    public RealnameMode getRealNameVerficationMode() {
        return realNameVerficationMode;
    }

    public void setRealNameVerficationMode(RealnameMode realNameVerficationMode) {
        this.realNameVerficationMode = realNameVerficationMode;
    }

    public boolean isGuestRestrictEnable() {
        return guestRestrictEnable;
    }

    public void setGuestRestrictEnable(boolean guestRestrictEnable) {
        this.guestRestrictEnable = guestRestrictEnable;
    }

    public boolean isMinorsRestrictEnable() {
        return minorsRestrictEnable;
    }

    public void setMinorsRestrictEnable(boolean minorsRestrictEnable) {
        this.minorsRestrictEnable = minorsRestrictEnable;
    }

    /**
     * @return milliseconds, or null when no restriction is judged by time
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 实名认证模式: gracefully lets the player go on unverified, forcibly asks for verification
     * first.
     */
    public enum RealnameMode {
        MODE_GRACEFULLY,
        MODE_FORCIBLY;

        /**
         * @param mode the config's realname.mode: 1 is forcibly, anything else gracefully
         */
        public static RealnameMode getMode(int mode) {
            // Only 1 selects MODE_FORCIBLY; 0, 2 and any negative number all give MODE_GRACEFULLY.
            return mode == 1 ? MODE_FORCIBLY : MODE_GRACEFULLY;
        }
    }
}
