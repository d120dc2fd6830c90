/*
 * Calls the Activity method on every API level, unlike AndroidX, which returns false below API 23.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for AndroidX core's ActivityCompat (an AAR that Maven cannot put on the class path):
 * the called member only, over the platform Activity (API 23 and later).
 */
public class ActivityCompat extends ContextCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
