/*
 * Maps each answer to the integer code sent as the "action" parameter when a request is dealt
 * with, e.g. REJECT sends 2.
 */
package com.syvitia.sdk.account.friends.model;

/**
 * The answer to a friend request, as the friends API takes it.
 */
public enum IGGFriendRequestAction {
    ACCEPT(1),
    REJECT(2);

    private final int action;

    IGGFriendRequestAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
