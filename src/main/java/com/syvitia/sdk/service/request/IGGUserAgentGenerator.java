package com.syvitia.sdk.service.request;

import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.DeviceUtil;

/**
 * The SDK's User-Agent: "IGGSDK/version (Android release; model) package/versionName".
 */
public class IGGUserAgentGenerator {

    public String generate() {
        StringBuilder agent = new StringBuilder(IGGSDKFundamental.sharedInstance().getVersion().getExtraInfo());
        agent.append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(")");
        if (IGGSDKFundamental.sharedInstance().getApplication() != null) {
            agent.append(' ').append(IGGSDKFundamental.sharedInstance().getApplication().getPackageName()).append('/')
                    .append(DeviceUtil.getAppVersionName(IGGSDKFundamental.sharedInstance().getApplication()));
        }
        return agent.toString();
    }
}
