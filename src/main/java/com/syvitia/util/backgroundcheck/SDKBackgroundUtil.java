/*
 * Decides foreground state from ActivityManager's list of running processes.
 */
package com.syvitia.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SDKBackgroundUtil {

    /**
     * Whether the app's own process is in the foreground.
     */
    public static boolean isIGGSDKAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package matches, so processes with a ":name"
            // suffix are ignored.
            if (context.getPackageName().equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; a visible or foreground-service process
                // reports false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
