/*
 * Reads both values at call time, from the SDK singleton and from the static current session.
 */
package com.syvitia.sdk.apprating;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * 默认的兼容器: the SDK's game id and the current session's IGG ID.
 */
public class IGGAppRatingDefaultCompatProxy implements IGGAppRatingCompatProxy {

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getIGGID() {
        // Gives null, not an empty string, when nobody is signed in.
        return IGGSession.currentSession == null ? null : IGGSession.currentSession.getIGGId();
    }
}
