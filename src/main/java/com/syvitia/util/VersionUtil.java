/*
 * Reports a fixed SDK version string held in this class.
 */
package com.syvitia.util;

public class VersionUtil {

    private static final String IGGSDK_VERSION = "1.0.0";

    /**
     * In the form IGGVersion parses: "X.Y.Z", optionally with "-alpha.N", "-beta.N" or " with SUn".
     */
    public static String getIGGSDKVersion() {
        return IGGSDK_VERSION;
    }
}
