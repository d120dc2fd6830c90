/*
 * Reads the event-collection stream settings out of config metadata and hands out one stream
 * config per event kind. create walks the "ec" then "v1" objects and their "streams" array,
 * keeping the entry typed "game" and the one typed "sdk". verifyEventCollection only checks that
 * an EventCollectionConfig can be built from the same data, then discards it. The generate methods
 * return a new DefaultStreamConfig for a kind the metadata did not name, so they never return
 * null.
 */
package com.syvitia.sdk.bean;

import com.syvitia.sdk.eventcollection.internal.bean.DefaultStreamConfig;
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig;
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Kinesis streams of the event collection, read from the config's metadata:
 * ec.v1.streams = [{"type":"game"|"sdk","name":..,"region":..,"key":..,"secret":..}].
 * A type with no stream of its own uses the built-in default stream.
 */
public class AWSKinesisStreamConfig {
    private static final String TAG = "AWSKinesisStreamConfig";

    private StreamConfig gameStreamConfig;
    private StreamConfig sdkStreamConfig;

    /**
     * Whether the metadata holds an event-collection config that can be read.
     */
    public static boolean verifyEventCollection(String data, String gameVersionName) {
        try {
            EventCollectionConfig.create(data, gameVersionName);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "no event collection config", e);
            return false;
        }
    }

    /**
     * Returns null when the metadata cannot be read.
     */
    public static AWSKinesisStreamConfig create(String data) {
        try {
            JSONObject v1 = new JSONObject(DataInterchangeFormatUtils.getValueByKeyFromJson(
                    DataInterchangeFormatUtils.getValueByKeyFromJson(data, "ec"), "v1"));
            AWSKinesisStreamConfig config = new AWSKinesisStreamConfig();
            // optJSONArray gives null when "streams" is missing or is not an array; the loop guard
            // then stops at once, and both kinds use the default stream.
            JSONArray streams = v1.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                // getString throws for a missing name, region, key or secret, which lands in the
                // catch below and makes the whole result null, not just this entry.
                StreamConfig streamConfig = new StreamConfig(stream.getString("name"), stream.getString("region"),
                        stream.getString("key"), stream.getString("secret"));
                // Entries of any other type are skipped; when two entries share a type, the later
                // one wins.
                if ("game".equals(stream.optString("type"))) {
                    config.gameStreamConfig = streamConfig;
                } else if ("sdk".equals(stream.optString("type"))) {
                    config.sdkStreamConfig = streamConfig;
                }
            }
            return config;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public StreamConfig generateGameStreamConfig() {
        return gameStreamConfig != null ? gameStreamConfig : new DefaultStreamConfig();
    }

    public StreamConfig generateSdkStreamConfig() {
        return sdkStreamConfig != null ? sdkStreamConfig : new DefaultStreamConfig();
    }
}
