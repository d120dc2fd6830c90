/*
 * Holds one scope of event-collection limits: optional filters, three numeric limits and a level,
 * each counting as "not set here" when it is -1 or its array fails Arrays.isValid. generate fills
 * the fields from the scope's sub-object, and the isXValid checks let EventCollectionConfig fall
 * back to broader scopes field by field.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.util.JsonParserUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;

import java.io.Serializable;

import org.json.JSONObject;

public class EventLimitConfig implements Serializable {
    private static final String TAG = "EventLimitConfig";
    /**
     * A configured value of -1 cannot be told apart from an absent one, so it too falls through to
     * the next scope.
     */
    public static final int INVALID = -1;
    /**
     * Also serves as EventCollectionConfig.DEFAULT_LEVEL.
     */
    public static final int MAX_LEVEL = 511;
    public String name = null;
    /**
     * the filters of event
     */
    public String[] eventNameFilters = null;
    /**
     * the max record count
     */
    public int maxRecordCount = INVALID;
    /**
     * the max cache size, in MB
     */
    public int maxCacheSize = INVALID;
    /**
     * the send interval, in seconds
     */
    public int sendInterval = INVALID;
    /**
     * the level of current behavior
     * The level is the total of each bit
     */
    public int eventLevel = INVALID;

    public boolean isMaxRecordCountValid() {
        return this.maxRecordCount != INVALID;
    }

    public boolean isMaxCacheSizeValid() {
        return this.maxCacheSize != INVALID;
    }

    public boolean isSendIntervalValid() {
        return this.sendInterval != INVALID;
    }

    public boolean isEventLevelValid() {
        return this.eventLevel != INVALID;
    }

    public boolean isEventNameFiltersValid() {
        return Arrays.isValid(this.eventNameFilters);
    }

    public EventLimitConfig(final String name) {
        this.name  = name;
    }


    /**
     * Each of discarded, edges and levels is optional and set independently. isNull is true both
     * for an absent key and for JSON null, so either one keeps the earlier value. Every exception
     * is logged and swallowed, so a bad value partway through keeps the fields already set: if
     * "edges" fails to parse, filters from "discarded" remain and "levels" is never read. Calling
     * generate twice only overwrites fields present in the second input.
     */
    public void generate(final JSONObject json, final String key) {
        try {
            if (json.isNull(key)) {
                return;
            }
            JSONObject subJson = json.getJSONObject(key);
            //set eventNameFilters
            if (!subJson.isNull("discarded")) {
                this.eventNameFilters = JsonParserUtils.getStringArrayFromJson(subJson, "discarded");
            }
            //set the three limits from "edges"
            if (!subJson.isNull("edges")) {
                // edges is positional: maxRecordCount, maxCacheSize, sendInterval. For example,
                // [100, 1, 30] reproduces the defaults. An empty array changes nothing.
                int[] edges = JsonParserUtils.getIntArrayFromJson(subJson, "edges");
                if (edges != null && edges.length > 0) {
                    this.maxRecordCount = edges[0];
                    if (edges.length > 1) {
                        this.maxCacheSize = edges[1];
                    }
                    if (edges.length > 2) {
                        this.sendInterval = edges[2];
                    }
                }
            }
            //set event level
            if (!subJson.isNull("levels")) {
                // levels is read as a single integer, not an array.
                this.eventLevel = JsonParserUtils.getIntFromJSON(subJson, "levels");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(name).append("{");
        s.append("eventNameFilters=" + java.util.Arrays.toString(eventNameFilters))
         .append(", maxRecordCount=").append(this.maxRecordCount)
         .append(", maxCacheSize=").append(this.maxCacheSize)
         .append(", sendInternal=").append(this.sendInterval)
         .append(", eventLevel=").append(this.eventLevel).append("}");
        return s.toString();
    }
}
