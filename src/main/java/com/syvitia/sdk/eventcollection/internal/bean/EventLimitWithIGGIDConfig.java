/*
 * Extends a scope of limits with a list of user ids read from the key "vips". generate runs the
 * normal scope parsing first and then replaces IGGIDs on every call.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.util.JsonParserUtils;
import com.syvitia.util.LogUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class EventLimitWithIGGIDConfig extends EventLimitConfig {
    private static final String TAG = "EventLimitWithIGGIDConfig";
    public String[] IGGIDs = null;

    public EventLimitWithIGGIDConfig(final String name) {
        super(name);
    }

    @Override
    public void generate(final JSONObject json, final String key) {
        // vips is read from the same parent object that holds the scope key, not from inside it,
        // e.g. v1.vips beside v1.user. It is overwritten even when the scope key is absent, and
        // becomes null if reading it throws.
        super.generate(json, key);
        //set iggids
        this.IGGIDs = getIGGIDs(json);
    }

    /**
     * Reads "discarded" under the fixed "user" key whatever the scope name is, and returns null
     * after logging if "user" is missing or is not an object.
     */
    protected static String[] getIGGIDEventNameFilters(final JSONObject json) {
        try {
            JSONObject userJson = json.getJSONObject("user");
            return JsonParserUtils.getStringArrayFromJson(userJson, "discarded");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    private static String[] getIGGIDs(final JSONObject json) {
        try {
            return JsonParserUtils.getStringArrayFromJson(json, "vips");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(name).append("{ ");
        s.append("eventNameFilters=" + Arrays.toString(eventNameFilters))
                .append(", maxRecordCount=").append(this.maxRecordCount)
                .append(", maxCacheSize=").append(this.maxCacheSize)
                .append(", sendInternal=").append(this.sendInterval)
                .append(", eventLevel=").append(this.eventLevel)
                .append(", IGGIDs=" + Arrays.toString(IGGIDs)).append("}");
        return s.toString();
    }
}
