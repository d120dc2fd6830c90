package com.syvitia.util;

import android.content.Context;

/**
 * Facts about the app and the device.
 */
public class DeviceUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
