/*
 * Splits an SDK version string of the form major.minor.patch, with an optional "-alpha", "-beta"
 * or " with SU" suffix, and renders it in several display forms. Every getter first checks
 * isCorrectVersionName. The rest split on dots and on the suffix text.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

/**
 * IGGSDK版本信息
 */
public class IGGVersion {

  /**
     * 构造
     */
    public IGGVersion(String version) {
        this.version = version;
    }

    private String version;

    public String getMajor() {
        if (isCorrectVersionName()) {
            // For example, "3.2.1-beta.4" splits on dots into "3", "2", "1-beta" and "4", giving
            // "3".
            return version.split("\\.")[0];
        }else
            return "";
    }

    public String getMinor() {
        if (isCorrectVersionName()) {
            return version.split("\\.")[1];
        }else
            return "";
    }

    public String getPatch() {
        if (isCorrectVersionName()) {
            // The suffix is cut off the third dot part. "3.2.1 with SU5" has third part "1 with
            // SU5", giving "1", and "3.2.1-alpha.4" has "1-alpha", also giving "1".
            if (version.indexOf(WITH) > 0) {
                return version.split("\\.")[2].split(WITH)[0];
            } else if (version.indexOf(ALPHA) > 0) {
                return version.split("\\.")[2].split(ALPHA)[0];
            } else if (version.indexOf(BETA) > 0) {
                return version.split("\\.")[2].split(BETA)[0];
            }
            return version.split("\\.")[2];
        }else
            return "";
    }

    public String getGeneralName() {
        return version;
    }

    public String getUnqualifiedName() {
        if (isCorrectVersionName()) {
            // "3.2.1 with SU5" gives "Release with Supplemental Update 5", and "3.2.1-alpha.4"
            // splits on "-alpha." into "3.2.1" and "4", giving "alpha 4". A name with no suffix
            // gives "Original Release".
            if (version.indexOf(WITH) > 0) {
                return RELEASE_WITH + version.split("\\.")[2].split(WITH)[1];
            } else if (version.indexOf(ALPHA) > 0) {
                return ALPHA.replace("-", "") + " " + version.split(ALPHA + ".")[1];
            } else if (version.indexOf(BETA) > 0) {
                return BETA.replace("-", "") + " " + version.split(BETA + ".")[1];
            }else
                return ORIGINAL_RELEASE;
        }else
            return "";
    }

    public String getQualifiedName() {
        if (isCorrectVersionName()) {
            // "3.2.1 with SU5" gives "3.2.1 with Supplemental Update 5". Every other valid name
            // gets " Original Release" appended to the full string.
            if (version.indexOf(WITH) > 0) {
                return version.split(WITH)[0] + QUALIFIED_WITH + version.split(WITH)[1];
            } else if (version.indexOf(ALPHA) > 0) {
                return version + " " + ORIGINAL_RELEASE;
            } else if (version.indexOf(BETA) > 0) {
                return version + " " + ORIGINAL_RELEASE;
            }else
                return version + " " + ORIGINAL_RELEASE;
        }else
            return "";
    }

    public String getExtraInfo() {
        if (isCorrectVersionName()) {
            // "3.2.1 with SU5" gives "IGGSDK/3.2.1(with SU5)", and "3.2.1-alpha.4" gives
            // "IGGSDK/3.2.1(alpha 4)". Beta and plain names get only the prefix.
            if (version.indexOf(WITH) > 0) {
                return AGENT_NAME + version.split(WITH)[0] + "(" + WITH.trim() + version.split(WITH)[1] + ")";
            } else if (version.indexOf(ALPHA) > 0) {
                String[] parts = version.split(ALPHA + ".");
                return AGENT_NAME + parts[0] + "(" + ALPHA.replace("-", "") + " " + parts[1] + ")";
            } else if (version.indexOf(BETA) > 0) {
                return AGENT_NAME + version;
            }
            return AGENT_NAME + version;
        }else
            return "";
    }

    /**
     * A name counts as valid when it is non-empty and has major, minor and patch parts. Every
     * getter returns "" otherwise.
     */
    private boolean isCorrectVersionName() {
        return !TextUtils.isEmpty(version) && version.split("\\.").length >= 3;
    }

    private static final String AGENT_NAME = "IGGSDK/";
    private static final String ALPHA = "-alpha";
    private static final String BETA = "-beta";
    private static final String RELEASE_WITH = "Release with Supplemental Update ";
    private static final String QUALIFIED_WITH = " with Supplemental Update ";
    private static final String ORIGINAL_RELEASE = "Original Release";
    /**
     * Getters that handle suffixes test them in the order WITH, ALPHA, BETA, so a name containing
     * several is handled by the first match.
     */
    private static final String WITH = " with SU";

}
