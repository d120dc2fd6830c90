/*
 * Reads every value at call time from the SDK singleton and the static current session. A sign-in
 * or sign-out between calls therefore changes what later requests are signed with.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * The current session's access key and this game's id and secret key.
 */
public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {
    @Override
    public String getSecretKey() {
        return IGGSDKFundamental.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        // An absent session yields an empty key instead of a read through null.
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }
}
