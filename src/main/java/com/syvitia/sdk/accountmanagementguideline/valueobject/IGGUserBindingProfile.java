/*
 * Holds one account binding record (type, key, display label and a bound flag) and builds it from
 * a JSON response whose "data" object carries "type", "key" and "label". Every profile that create
 * returns has hasBound set to true.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class IGGUserBindingProfile {

    private String type;
    /**
     * 是否已經綁定.綁定返回true
     */
    private boolean hasBound;
    /**
     * key
     */
    private String key;
    /**
     * display name
     */
    private String displayName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private static final String TAG = "IGGUserBindingProfile";

    public static IGGUserBindingProfile create(JSONObject json) {
        // Stays null only if "data" is missing or json is null; a failure on a later field still
        // returns the partly filled profile.
        IGGUserBindingProfile profile = null;
        try {
            JSONObject data = json.getJSONObject("data");
            profile = new IGGUserBindingProfile();
            profile.setType(data.getString("type"));
            // Only records the server returned are parsed here, so the flag is set unconditionally
            // rather than read from JSON.
            profile.setHasBound(true);
            profile.setKey(data.getString("key"));
            String displayName = data.getString("label");
            // An empty label leaves displayName null instead of storing "".
            if (!TextUtils.isEmpty(displayName)) {
                profile.setDisplayName(displayName);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return profile;
    }
}
