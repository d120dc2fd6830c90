/*
 * Each call gets its own implementation, passed to a FriendsService method. onError gets the whole
 * reply, so the caller can read more than the code.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

/**
 * Outcome of a friends API call: its "data", the server's error code with the whole reply, or a
 * failed connection.
 */
public interface Callback {
    void onSuccess(JSONObject data);

    void onError(int code, JSONObject root);

    void onConnectionError(HTTPException exception);
}
