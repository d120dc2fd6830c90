/*
 * Checks runtime permission grants through ContextCompat, one permission at a time.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    /**
     * Whether any of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first missing permission; an empty list returns false.
                return true;
            }
        }
        return false;
    }
}
