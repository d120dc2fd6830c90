/*
 * Stand-in for the GCM client library's GCMRegistrar (GCM was shut down; not served here):
 * checks that the device has Google services and that the app declares a receiver for GCM
 * messages.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
    static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Skips the library's minimum API level check.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Skips the library's check that the app defines its own C2D_MESSAGE permission.
     */
    public static void checkManifest(Context context) {
        Intent receive = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + ACTION_RECEIVE);
        }
    }
}
