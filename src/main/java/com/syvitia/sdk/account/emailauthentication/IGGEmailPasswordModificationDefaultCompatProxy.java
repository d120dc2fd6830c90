/*
 * Fills the password change page's values from shared SDK state each time they are asked for, so a
 * sign-in or sign-out in between changes the key that is used.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.DeviceUtil;

/**
 * The password change page is signed with the current session's access key, in the device's language.
 */
public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getAccessKey() {
        // With no current session, the key is an empty string instead of a read through null.
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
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
