/*
 * Builds storage script URLs on the host of the data center given at construction.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * The file storage service (battle records) of a data center.
 */
public class IGGStorage {

    private final IGGSDKConstant.IGGIDC idc;

    public IGGStorage(IGGSDKConstant.IGGIDC idc) {
        this.idc = idc;
    }

    /**
     * The URL of a storage script, e.g. "push.php" or "pull.php".
     */
    public String getAPIURL(String script) {
        // script goes after a single slash, so pass it without a leading one.
        return IGGURLHelper.host("storage", idc) + "/" + script;
    }
}
