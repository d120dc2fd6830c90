/*
 * Resolves event-collection limits from a layered JSON configuration: one EventLimitConfig per
 * scope (global, SDK, current SDK version, game, current game version, per-user) plus built-in
 * defaults. create parses the "v1" block under "ec", fills each scope from its own key, and
 * derives the collection Mode from the root "flags" and the presence of streams. The getters
 * resolve each setting independently, falling through from the most specific scope to the least
 * and stopping at the first valid value, or else returning the default. The bare constructor gives
 * only defaults; create populates the scopes.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCollectionConfig implements Serializable {
    private static final String TAG = "EventCollectionConfig";
    /**
     * The nine lowest bits set: every level is collected.
     */
    public static final int DEFAULT_LEVEL = EventLimitConfig.MAX_LEVEL;
    public static final int DEFAULT_RECORD_COUNT = 100;
    public static final int DEFAULT_CACHE_SIZE = 1;
    public static final int DEFAULT_SEND_INTERVAL = 30;

    /**
     * Field initializers run before this body, so defaultConfig already exists here. Its values
     * are the last fallback of every getter, and its filters stay null, so a getter that finds no
     * valid filters in any scope returns null.
     */
    public EventCollectionConfig() {
        this.defaultConfig.eventNameFilters = null;
        this.defaultConfig.maxRecordCount = DEFAULT_RECORD_COUNT;
        this.defaultConfig.maxCacheSize = DEFAULT_CACHE_SIZE;
        this.defaultConfig.sendInterval = DEFAULT_SEND_INTERVAL;
        this.defaultConfig.eventLevel = DEFAULT_LEVEL;
    }

    public enum Mode {
        Normal(0),
        OnlyRecord(1),
        Close(2);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 1 or 2, including negatives, maps to Normal, so an unknown mode
         * number never yields Close.
         */
        public static Mode getMode(int value) {
            switch (value) {
                case 1:
                    return OnlyRecord;
                case 2:
                    return Close;
                default:
                    return Normal;
            }
        }
    }

    //EC's Mode
    public Mode mode = Mode.Normal;
    //the default config of all config
    private EventLimitConfig defaultConfig = new EventLimitConfig("default");
    //the common config in global
    private EventLimitConfig common = new EventLimitConfig("common");
    //the SDK common config
    private EventLimitConfig sdk = new EventLimitConfig("sdk");
    //the SDK config in current SDK version
    private EventLimitConfig currentSDKVersion = new EventLimitConfig("current SDK Version");
    //the Game common config
    private EventLimitConfig game = new EventLimitConfig("game");
    //the Game config in current Game version
    private EventLimitConfig currentGameVersion = new EventLimitConfig("current Game Version");
    //the VIP player config in current IGG ID
    private EventLimitWithIGGIDConfig currentIGGID = new EventLimitWithIGGIDConfig("current IGGID");

    /**
     * The SDK-side chain is currentSDKVersion, then sdk, then common, then defaults, checked per
     * field; a server value of -1 counts as unset. For example, if "sdk-<version>" sets edges
     * [50], "sdk" sets no edges and "global" sets [200, 2, 60], this returns 50 while
     * getSDKMaxCacheSize returns 2 and getSDKSendInterval returns 60.
     */
    public int getSDKMaxRecordCount() {
        if (this.currentSDKVersion.isMaxRecordCountValid()) {
            return this.currentSDKVersion.maxRecordCount;
        }
        if (this.sdk.isMaxRecordCountValid()) {
            return this.sdk.maxRecordCount;
        }
        if (this.common.isMaxRecordCountValid()) {
            return this.common.maxRecordCount;
        }
        return defaultConfig.maxRecordCount;
    }

    public int getSDKMaxCacheSize() {
        if (this.currentSDKVersion.isMaxCacheSizeValid()) {
            return this.currentSDKVersion.maxCacheSize;
        }
        if (this.sdk.isMaxCacheSizeValid()) {
            return this.sdk.maxCacheSize;
        }
        if (this.common.isMaxCacheSizeValid()) {
            return this.common.maxCacheSize;
        }
        return defaultConfig.maxCacheSize;
    }

    public int getSDKSendInterval() {
        if (this.currentSDKVersion.isSendIntervalValid()) {
            return this.currentSDKVersion.sendInterval;
        }
        if (this.sdk.isSendIntervalValid()) {
            return this.sdk.sendInterval;
        }
        if (this.common.isSendIntervalValid()) {
            return this.common.sendInterval;
        }
        return defaultConfig.sendInterval;
    }

    public int getSDKEventLevel() {
        if (this.currentSDKVersion.isEventLevelValid()) {
            return this.currentSDKVersion.eventLevel;
        }
        if (this.sdk.isEventLevelValid()) {
            return this.sdk.eventLevel;
        }
        if (this.common.isEventLevelValid()) {
            return this.common.eventLevel;
        }
        return defaultConfig.eventLevel;
    }

    /**
     * Filters are taken whole from the first scope whose list passes Arrays.isValid; lists from
     * different scopes are never merged.
     */
    public String[] getSDKEventNameFilters() {
        if (this.currentSDKVersion.isEventNameFiltersValid()) {
            return this.currentSDKVersion.eventNameFilters;
        }
        if (this.sdk.isEventNameFiltersValid()) {
            return this.sdk.eventNameFilters;
        }
        if (this.common.isEventNameFiltersValid()) {
            return this.common.eventNameFilters;
        }
        return defaultConfig.eventNameFilters;
    }

    /**
     * Per-user values skip the common, sdk and game scopes entirely: a value left unset in "user"
     * falls straight to the built-in default, e.g. 100 records, even if "global" sets another
     * count.
     */
    public int getCurrentIGGIDMaxRecordCount() {
        if (this.currentIGGID.isMaxRecordCountValid()) {
            return this.currentIGGID.maxRecordCount;
        }
        return defaultConfig.maxRecordCount;
    }

    public int getCurrentIGGIDMaxCacheSize() {
        if (this.currentIGGID.isMaxCacheSizeValid()) {
            return this.currentIGGID.maxCacheSize;
        }
        return defaultConfig.maxCacheSize;
    }

    public int getCurrentIGGIDSendInterval() {
        if (this.currentIGGID.isSendIntervalValid()) {
            return this.currentIGGID.sendInterval;
        }
        return defaultConfig.sendInterval;
    }

    public int getCurrentIGGIDEventLevel() {
        if (this.currentIGGID.isEventLevelValid()) {
            return this.currentIGGID.eventLevel;
        }
        return defaultConfig.eventLevel;
    }

    public String[] getCurrentIGGIDEventNameFilters() {
        if (this.currentIGGID.isEventNameFiltersValid()) {
            return this.currentIGGID.eventNameFilters;
        }
        return defaultConfig.eventNameFilters;
    }

    /**
     * Null before create has run, or if reading "vips" threw.
     */
    public String[] getCurrentIGGIDs() {
        return this.currentIGGID.IGGIDs;
    }

    /**
     * The game-side chain mirrors the SDK one with currentGameVersion and game in place of the SDK
     * scopes; common is shared by both chains.
     */
    public int getGameMaxRecordCount() {
        if (this.currentGameVersion.isMaxRecordCountValid()) {
            return this.currentGameVersion.maxRecordCount;
        }
        if (this.game.isMaxRecordCountValid()) {
            return this.game.maxRecordCount;
        }
        if (this.common.isMaxRecordCountValid()) {
            return this.common.maxRecordCount;
        }
        return defaultConfig.maxRecordCount;
    }

    public int getGameMaxCacheSize() {
        if (this.currentGameVersion.isMaxCacheSizeValid()) {
            return this.currentGameVersion.maxCacheSize;
        }
        if (this.game.isMaxCacheSizeValid()) {
            return this.game.maxCacheSize;
        }
        if (this.common.isMaxCacheSizeValid()) {
            return this.common.maxCacheSize;
        }
        return defaultConfig.maxCacheSize;
    }

    public int getGameSendInterval() {
        if (this.currentGameVersion.isSendIntervalValid()) {
            return this.currentGameVersion.sendInterval;
        }
        if (this.game.isSendIntervalValid()) {
            return this.game.sendInterval;
        }
        if (this.common.isSendIntervalValid()) {
            return this.common.sendInterval;
        }
        return defaultConfig.sendInterval;
    }

    public int getGameEventLevel() {
        if (this.currentGameVersion.isEventLevelValid()) {
            return this.currentGameVersion.eventLevel;
        }
        if (this.game.isEventLevelValid()) {
            return this.game.eventLevel;
        }
        if (this.common.isEventLevelValid()) {
            return this.common.eventLevel;
        }
        return defaultConfig.eventLevel;
    }

    public String[] getGameEventNameFilters() {
        if (this.currentGameVersion.isEventNameFiltersValid()) {
            return this.currentGameVersion.eventNameFilters;
        }
        if (this.game.isEventNameFiltersValid()) {
            return this.game.eventNameFilters;
        }
        if (this.common.isEventNameFiltersValid()) {
            return this.common.eventNameFilters;
        }
        return defaultConfig.eventNameFilters;
    }


    /**
     * v1 is taken from json.ec.v1 by two key lookups, and a v1 string that is not a JSON object
     * throws JSONException out to create. The mode is read from the whole json, not only from v1.
     * Version scopes are keyed by suffix, e.g. a gameVersion of 2.1 reads key "game-2.1"; a
     * missing key leaves that scope unset rather than failing.
     */
    private void generate(final String json, final String gameVersion) throws JSONException {
        String v1String = DataInterchangeFormatUtils.getValueByKeyFromJson(
                DataInterchangeFormatUtils.getValueByKeyFromJson(json,"ec"), "v1");
        JSONObject v1 = new JSONObject(v1String);
        //set mode
        this.mode = getMode(json, v1);
        this.common.generate(v1, "global");
        this.sdk.generate(v1, "sdk");
        this.currentSDKVersion.generate(v1, "sdk-" + VersionUtil.getIGGSDKVersion());
        this.game.generate(v1, "game");
        this.currentGameVersion.generate(v1, "game-" + gameVersion);
        this.currentIGGID.generate(v1, "user");
    }

    public static EventCollectionConfig create(final String json, final String gameVersion) throws JSONException {
        EventCollectionConfig ec = new EventCollectionConfig();
        ec.generate(json, gameVersion);
        return ec;
    }

    /**
     * Empty or missing streams take precedence over flags: flags.sdk = 1 with no streams still
     * gives Close. Otherwise bit 0 of flags.sdk decides, so 3 or 5 give OnlyRecord and 2 gives
     * Normal.
     */
    private static Mode getMode(final String json, final JSONObject v1) {
        int flags = getFlags(json);
        JSONArray streams = null;
        try {
            streams = v1.getJSONArray("streams");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        if (streams == null || streams.length() == 0) {
            return Mode.Close;
        }
        else if ((flags & 1) == 1) {
            return Mode.OnlyRecord;
        }
        return Mode.Normal;
    }

    /**
     * Any parse problem, such as a json without "flags" or a non-integer "sdk", is logged and
     * returns 0, which leaves bit 0 clear and so never yields OnlyRecord.
     */
    private static int getFlags(final String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject flags = root.getJSONObject("flags");
            return flags.getInt("sdk");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return 0;
    }

    /**
     * defaultConfig is not printed; only the numeric mode and the six parsed scopes appear.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("mode:").append(this.mode.getValue()).append("\n");
        buffer.append(this.common.toString()).append("\n");
        buffer.append(this.sdk.toString()).append("\n");
        buffer.append(this.currentSDKVersion.toString()).append("\n");
        buffer.append(this.game.toString()).append("\n");
        buffer.append(this.currentGameVersion.toString()).append("\n");
        buffer.append(this.currentIGGID.toString()).append("\n");
        return buffer.toString();
    }
}
