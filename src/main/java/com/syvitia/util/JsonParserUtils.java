package com.syvitia.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient getters: errors are logged and the default is returned instead of throwing.
 */
public class JsonParserUtils {

    private static final String TAG = "JsonParserUtils";

    /**
     * A missing key, JSON null, empty array or non-array value all give null, never an empty list.
     * An error partway through returns the elements read so far.
     */
    public static List<String> getStringListFromJson(JSONObject vSrc, String key) {

        List<String> vResult = null;

        try {
			/* set nothing if an array is NULL value. */
            if (vSrc.isNull(key)) {
                return null;
            }

            JSONArray vArray = vSrc.getJSONArray(key);
            int len = vArray.length();
            if (len > 0) {
                vResult = new ArrayList<String>();
                for (int idx = 0; idx < len; idx++) {
                    vResult.add(vArray.getString(idx));
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return vResult;
    }

    /**
     * Same rules as getStringListFromJson. An error partway through leaves the remaining slots
     * null.
     */
    public static String[] getStringArrayFromJson(JSONObject vSrc, String key) {
        String[] vResult = null;
        try {
			/* set nothing if an array is NULL value. */
            if (vSrc.isNull(key)) {
                return null;
            }

            JSONArray vArray = vSrc.getJSONArray(key);
            int len = vArray.length();
            if (len > 0) {
                vResult = new String[len];
                for (int idx = 0; idx < len; idx++) {
                    vResult[idx] = vArray.getString(idx);
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return vResult;
    }

    /**
     * Returns 0 for a missing, null or non-numeric value, so 0 cannot be told apart from absent.
     */
    static public int getIntFromJSON(JSONObject vSrc, String key) {
        int vResult = 0;
        try {
            if (vSrc.isNull(key)) {
                return 0;
            }
            vResult = vSrc.getInt(key);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return vResult;
    }

    /**
     * Same rules as getStringArrayFromJson. An element that is not an int leaves it and every
     * later slot 0.
     */
    static public int[] getIntArrayFromJson(JSONObject vSrc, String key) {
        int[] vResult = null;
        try {
			/* set nothing if an array is NULL value. */
            if (vSrc.isNull(key)) {
                return null;
            }

            JSONArray vArray = vSrc.getJSONArray(key);
            int len = vArray.length();
            if (len > 0) {
                vResult = new int[len];
                for (int idx = 0; idx < len; idx++) {
                    vResult[idx] = vArray.getInt(idx);
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return vResult;
    }
}
