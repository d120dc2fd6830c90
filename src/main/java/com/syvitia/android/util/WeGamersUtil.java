/*
 * Static helpers used across the SDK: system-bar and window flags, reading the orientation,
 * network state, a device id with a stored fallback through SharedPreferencesUtils, view intents
 * for the browser and the Play Store with a web fallback, and package, API-level and MD5 checks.
 * The only state is the process flag and the stored fallback id.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device, window and app helpers of the community SDK.
 */
public class WeGamersUtil {
    /**
     * Set by the game before initialize() to run the community service and web screen in their
     * own process (WeGamersServiceForProcess, BrowserWebActivityForProcess).
     */
    public static boolean TRY_WEGAMERS_PROCESS = false;

    /**
     * Returns the field as it stands at the moment of the call; nothing in this class resets it.
     */
    public static boolean isTryWeGamersProcess() {
        return TRY_WEGAMERS_PROCESS;
    }

    /** Hides the system bars over the given view's window, leaving the layout where it is. */
    public static void fullScreenImmersive(View view) {
        // The LAYOUT_* flags lay the content out as if the bars were hidden, so it does not jump
        // when they reappear; IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
        // again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The activity's orientation as an ActivityInfo.SCREEN_ORIENTATION_* value (0 or 8 in landscape). */
    public static int getActivityOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // A rotation of 180 or 270 degrees selects the reversed form, and the configuration
        // decides between landscape and portrait; for example landscape at ROTATION_270 gives
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isNetworkOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False when there is no connectivity service, no active network, or the active one is not
        // connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network counts, so a connected Wi-Fi that is not the default network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing; both callers treat that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Hides the navigation bar until the player swipes it in. */
    public static void hideBottomUIMenu(Activity activity) {
        // Unlike fullScreenImmersive, no LAYOUT_* flags are set, so the content is laid out around
        // the bars while they are visible.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** ANDROID_ID, or an id made once and kept where there is none. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-empty system id always wins; the stored fallback is read only when the system
        // gives none.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = SharedPreferencesUtils.getStringPreference(context, "key_device_id", null);
        // A random UUID is made only when nothing is stored yet, and it is written back so later
        // calls return the same value until the app's data is cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtils.setEntryPreference(context, "key_device_id", id);
        }
        return id;
    }

    public static void setWindowStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds itself before setStatusBarColor has any
        // visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Opens the url in the device's browser. */
    public static void openBrowser(Context context, String url) {
        startView(context, url);
    }

    /** Opens the app's Play Store page, in the store app or else the browser; extra is added to the query. */
    public static void gotoGooglePlay(Context context, String pkg, String extra) {
        // extra is appended as is, so it must carry its own separator; for example pkg "a.b" with
        // extra "&x=1" gives "details?id=a.b&x=1", and a null extra adds nothing.
        String query = "details?id=" + pkg + (extra == null ? "" : extra);
        // The market scheme is tried first, and the same query opens as a web page only when no
        // app handles that scheme.
        if (!startView(context, "market://" + query)) {
            startView(context, "https://play.google.com/store/apps/" + query);
        }
    }

    private static boolean startView(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from a non-activity context such as the application;
            // only ActivityNotFoundException is turned into false, and any other failure
            // propagates.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean checkAppInstalled(Context context, String pkg) {
        try {
            // Flags of 0 ask for basic package info only; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMD5OfString(String text) {
        // The text is encoded as UTF-8 before hashing; a null input returns null without hashing.
        return text == null ? null : getMD5OfBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Lower-case hex MD5. */
    public static String getMD5OfBytes(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // The mask turns the signed byte into 0–255 so that %02x always prints two digits;
                // byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure while hashing returns null instead of a partial string.
            return null;
        }
    }
}
