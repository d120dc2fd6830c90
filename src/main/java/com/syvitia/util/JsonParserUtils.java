/*
 * Static helpers that read an array or int field from an org.json object without throwing: every
 * failure is logged through LogUtils and turned into a default value. A missing key, an explicit
 * JSON null and an empty array all yield null (0 for the single int), so callers cannot tell these
 * cases apart.
 */
package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtils {

    private static final String TAG = "JsonParserUtils";

    public static List<String> getStringListFromJson(JSONObject json, String key) {

        List<String> result = null;

        try {
			/* set nothing if an array is NULL value. */
            if (json.isNull(key)) {
                return null;
            }

            // getJSONArray throws when the value is not an array, and the catch then returns null;
            // if an element fails later, the partly filled result is returned instead.
            JSONArray array = json.getJSONArray(key);
            int len = array.length();
            if (len > 0) {
                result = new ArrayList<String>();
                for (int idx = 0; idx < len; idx++) {
                    result.add(array.getString(idx));
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return result;
    }

    public static String[] getStringArrayFromJson(JSONObject json, String key) {
        String[] result = null;
        try {
			/* set nothing if an array is NULL value. */
            if (json.isNull(key)) {
                return null;
            }

            JSONArray array = json.getJSONArray(key);
            int len = array.length();
            if (len > 0) {
                result = new String[len];
                for (int idx = 0; idx < len; idx++) {
                    result[idx] = array.getString(idx);
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return result;
    }

    static public int getIntFromJSON(JSONObject json, String key) {
        int result = 0;
        try {
            if (json.isNull(key)) {
                return 0;
            }
            // getInt also accepts numbers stored as strings or doubles and truncates them, so
            // "12.9" gives 12; anything else is logged and gives 0.
            result = json.getInt(key);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return result;
    }

    static public int[] getIntArrayFromJson(JSONObject json, String key) {
        int[] result = null;
        try {
			/* set nothing if an array is NULL value. */
            if (json.isNull(key)) {
                return null;
            }

            JSONArray array = json.getJSONArray(key);
            int len = array.length();
            if (len > 0) {
                result = new int[len];
                for (int idx = 0; idx < len; idx++) {
                    // Each element goes through getInt, so a non-numeric entry stops the loop and
                    // the remaining slots stay 0.
                    result[idx] = array.getInt(idx);
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return result;
    }
}
