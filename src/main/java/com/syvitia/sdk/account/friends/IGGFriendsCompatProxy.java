/*
 * Supplies the access key and game id that FriendsService adds to every friends request.
 */
package com.syvitia.sdk.account.friends;

/**
 * Who the friends requests are made for.
 */
public interface IGGFriendsCompatProxy {
    String getAccessKey();

    String getGameId();
}
