/*
 * Reads the game id and the device language from the SDK singleton on every call rather than
 * caching them.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.DeviceUtil;

/**
 * The password retrieval page needs no session: only the game and the device's language.
 */
public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getAccessKey() {
        // Always empty, whether or not a session exists, so the page is opened the same way for
        // every user.
        return "";
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getLang() {
        return DeviceUtil.getLanguage(IGGSDKFundamental.sharedInstance().getApplication());
    }
}
