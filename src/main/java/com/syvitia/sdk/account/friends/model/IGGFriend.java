/*
 * Fills a friend from one JSON entry of the friends API.
 */
package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGFriend {
    private String uid;
    private String remarks;
    private long createdAt;

    /**
     * uid is required, and getString throws JSONException when it is missing. remarks falls back
     * to "" and createdAt to 0 when they are absent.
     */
    public void parseFromJsonObject(JSONObject json) throws JSONException {
        uid = json.getString("uid");
        remarks = json.optString("remarks");
        createdAt = json.optLong("createdAt");
    }

    public String getUid() {
        return uid;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
