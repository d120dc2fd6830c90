/*
 * Static string get and set over one named preferences file, which is opened afresh on every call.
 */
package com.syvitia.android.util;

import android.content.Context;

/**
 * The community SDK's stored values, in one preferences file shared by its processes.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "wegamers_sdk";

    public static String getStringPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).getString(key, defValue);
    }

    public static void setEntryPreference(Context context, String key, String value) {
        // commit() writes synchronously and blocks the caller, so the value is on disk before the
        // method returns.
        context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }
}
