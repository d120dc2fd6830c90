/*
 * Builds a fresh map of the two identifier headers on each call, for use as default request
 * headers.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

public class IGGDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    private static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        // If a lookup throws, the error is only logged and the map goes back partly filled: empty
        // if the UIID lookup fails, UIID only if the UDID lookup fails.
        try {
            headers.put("IGG-UIID", IGGIdsManager.sharedInstance().getUIID());
            headers.put("IGG-UDID", IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return headers;
    }
}
