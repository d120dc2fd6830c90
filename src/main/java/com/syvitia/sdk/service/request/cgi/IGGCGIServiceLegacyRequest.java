package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;

import java.util.Map;

/**
 * The parameters that the user management CGI ("/client/..." and "/public/...") expects besides
 * the call's own: the device the call comes from.
 */
public class IGGCGIServiceLegacyRequest {

    public void prepare(Map<String, String> parameters) {
        IGGSDKFundamental.IGGDeviceIdInfo deviceId = IGGSDKFundamental.sharedInstance().getDeviceRegisterId();
        String udid = deviceId == null ? null : deviceId.toGuestDeviceId();
        if (udid == null || udid.isEmpty()) {
            udid = IGGIdsManager.sharedInstance().getUIID();
        }
        if (!parameters.containsKey("udid")) {
            parameters.put("udid", udid);
        }
    }
}
