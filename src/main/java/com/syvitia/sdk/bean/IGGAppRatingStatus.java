/*
 * Turns the raw rating text into a fixed IGGAppRatingMode once, when the object is built.
 */
package com.syvitia.sdk.bean;

/**
 * 应用评分状态, 由应用配置 Misc.rating 得出 (IGGPrimaryAppConfig.getAppRatingStatus())
 */
public class IGGAppRatingStatus {

    private final IGGAppRatingMode mode;

    /**
     * @param rawStatus Misc.rating as text: "1" is Standard, "2" is Minimized, anything else (and
     *                  "" for a config without it) is Disable.
     */
    public IGGAppRatingStatus(String rawStatus) {
        // Comparing from the literal side keeps a null rawStatus from throwing; null, "3" and " 1"
        // all fall through to Disable.
        if ("1".equals(rawStatus)) {
            mode = IGGAppRatingMode.Standard;
        } else if ("2".equals(rawStatus)) {
            mode = IGGAppRatingMode.Minimized;
        } else {
            mode = IGGAppRatingMode.Disable;
        }
    }

    public IGGAppRatingMode getMode() {
        return mode;
    }
}
