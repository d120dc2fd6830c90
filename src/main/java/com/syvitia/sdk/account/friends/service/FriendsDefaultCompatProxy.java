/*
 * Reads the access key from the static current session and the game id from the SDK singleton at
 * each request, so FriendsService signs with whoever is signed in at that moment.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;

/**
 * The friends requests are made for the current session of this game.
 */
public class FriendsDefaultCompatProxy implements IGGFriendsCompatProxy {
    @Override
    public String getAccessKey() {
        // With no session, access_token is an empty string instead of a read through null.
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }
}
