/*
 * A pending friend request, parsed from one JSON entry of the request list.
 */
package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGFriendRequest {
    private String requestId;
    private String uid;
    private String requestInfo;
    private long createdAt;

    /**
     * requestId and uid are required, and a missing one throws JSONException. When only uid is
     * missing, requestId has already been overwritten, so the object is left half updated.
     * requestInfo defaults to "" and createdAt to 0.
     */
    public void parseFromJsonObject(JSONObject json) throws JSONException {
        requestId = json.getString("requestId");
        uid = json.getString("uid");
        requestInfo = json.optString("requestInfo");
        createdAt = json.optLong("createdAt");
    }

    public String getRequestId() {
        return requestId;
    }

    /** The user who asked. */
    public String getUid() {
        return uid;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
