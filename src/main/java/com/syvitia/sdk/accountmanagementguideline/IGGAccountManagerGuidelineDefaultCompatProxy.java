/*
 * Returns thirteen fixed type names, and returns the static current session as it is, which is
 * null when no session exists.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.Arrays;
import java.util.List;

/**
 * The server type names of the login types the SDK signs in with, guest aside, and the current
 * session.
 */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
    @Override
    public List<String> getSupportedLoginTypes() {
        // Arrays.asList gives a new fixed-size list on each call. Callers may not add or remove
        // entries, and changes made to one result never reach the next.
        return Arrays.asList("iggaccount", "email", "phone_no", "googleplay", "facebook", "amazon", "gamecenter",
                "huawei", "instagram", "line", "twitter", "vk", "wechat");
    }

    @Override
    public IGGSession getIGGSession() {
        return IGGSession.currentSession;
    }
}
