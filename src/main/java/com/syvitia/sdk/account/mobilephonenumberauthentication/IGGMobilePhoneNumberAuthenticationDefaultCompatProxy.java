/*
 * Reads each value at call time from the static current session or the SDK singleton, so requests
 * follow the session at the moment they are built.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * The current session's access key and this game's id and secret key.
 */
public class IGGMobilePhoneNumberAuthenticationDefaultCompatProxy implements IGGMobilePhoneNumberAuthenticationCompatProxy {
    @Override
    public String getAccessKey() {
        // Without a current session, the access key is an empty string.
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getSecretKey() {
        return IGGSDKFundamental.sharedInstance().getSecretKey();
    }
}
