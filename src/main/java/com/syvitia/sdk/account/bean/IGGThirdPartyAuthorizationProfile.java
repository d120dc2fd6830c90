/*
 * Holds which platform authorized the player and the token it issued, and turns the pair into a
 * JSON object string with the keys "platform" and "token". The setters may be called in any order
 * before toJson.
 */
package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authorization a third-party platform (Google, Facebook, IGG passport "iggaccount" ...) gave
 * the player. Sent to UMS as "type" (the platform) and "platform_token" (this profile as JSON).
 */
public class IGGThirdPartyAuthorizationProfile {
    private static final String TAG = "IGGThirdPartyAuthorizationProfile";

    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Builds a fresh object on each call, so setter calls made after it show up in the next
     * string. A null field is left out, e.g. token "abc" with no platform gives {"token":"abc"}.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", platform);
            json.put("token", token);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return json.toString();
    }
}
