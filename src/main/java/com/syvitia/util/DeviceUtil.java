/*
 * Wraps platform queries for app version, screen, network, locale, time zone and device
 * identifiers. Each method reads the current value on every call. Where a failure is caught, it is
 * logged through LogUtils and turned into a neutral default.
 */
package com.syvitia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the app and the device.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Returns 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic fields. On NameNotFoundException the error is logged
            // and callers get null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /**
     * The screen size in pixels, e.g. "1080x1920".
     */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current configuration, so width comes first in either orientation: a screen
        // that reports "1080x1920" in portrait reports "1920x1080" in landscape.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The active network's type in lower case ("wifi", "mobile", ...), or "none" without one.
     */
    public static String getNetworkState(Context context) {
        try {
            // A null manager throws inside the try and also ends as "none".
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Locale.US keeps the lower-casing independent of the device language.
                return info.getTypeName().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
            // without ACCESS_NETWORK_STATE the state is unknown
            LogUtils.e(TAG, "getNetworkState", e);
        }
        return "none";
    }

    /**
     * Whether the app has a task (an Activity stack) alive.
     */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks; a null manager counts as not running.
        return manager != null && !manager.getAppTasks().isEmpty();
    }

    /**
     * The device's current offset from UTC in whole hours.
     */
    public static int getTimeZoneOffset() {
        // Includes daylight saving at this instant. Integer division truncates toward zero, so
        // +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public static String getCountryCode(Context context) {
        // May be empty when the locale has no region.
        return getLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    private static Locale getLocale(Context context) {
        // The first locale in the configuration's list is the user's top preference.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        // On recent platform versions apps read Build.UNKNOWN here instead of a serial.
        return Build.SERIAL;
    }

    /**
     * May be null or empty.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
