/*
 * Picks a host by rule type and wraps it, with the path, in a new IGGServiceURLBuilder. The
 * regional center is read again on every call.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * Gives the URL builder for a path of the user (UMS) or payment (PMS) management service, on the
 * host of the regional center.
 */
public class IGGServiceURLBuilderManager {

    private static IGGServiceURLBuilderManager instance;

    public static synchronized IGGServiceURLBuilderManager sharedInstance() {
        if (instance == null) {
            instance = new IGGServiceURLBuilderManager();
        }
        return instance;
    }

    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        // PMS selects the pay host; UMS, and also a null ruleType, select cgi.
        String service = ruleType == IGGRuleType.PMS ? "pay" : "cgi";
        return new IGGServiceURLBuilder(
                IGGURLHelper.host(service, IGGSDKFundamental.sharedInstance().getRegionalCenter()), path);
    }
}
