/*
 * The default proxy reads the game id from the SDK singleton on every call, so it follows later
 * changes.
 */
package com.syvitia.sdk.marketing;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * 默认的兼容器: the SDK's game id.
 */
public class IGGAdwordsEventReporterCompatDefaultProxy implements IGGAdwordsEventReporterCompatProxy {

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }
}
