/*
 * Finds the target by reading the services declared in the app's own package and taking the first
 * whose class extends IGGGCMIntentService. All work is queued under one fixed job id, and when
 * nothing matches only a warning is logged.
 */
package com.syvitia.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.syvitia.util.LogUtils;

/**
 * Wakeful receiver for GCM. onReceive hands each message to the app's declared
 * {@link IGGGCMIntentService} subclass, which calls completeWakefulIntent() on it after handling
 * the message.
 */
@Deprecated
public class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "GcmBroadcastReceiver";
    private static final int JOB_ID = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            // A null services array is treated as empty, so the loop falls straight through to the
            // warning.
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                // Each declared service class is loaded by name; a name that fails to load throws,
                // which ends the whole scan, logs the error and still reaches the warning.
                if (IGGGCMIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                    // Every message uses the same job id, so all of them queue for that one
                    // service.
                    IGGGCMIntentService.enqueueWork(context, new ComponentName(context, service.name), JOB_ID, intent);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
        }
        LogUtils.w(TAG, "No IGGGCMIntentService subclass is declared");
    }
}
