/*
 * Hides WeGamersService's static start methods with versions that build the intent for this class,
 * so the separate-process service is started and bound; callers must name this class to use them.
 */
package com.syvitia.android;

import android.content.Context;

import com.syvitia.android.core.model.WeGamersSDKParams;

/**
 * The community service in the community's own process (see the manifest), for
 * WeGamersUtil.isTryWeGamersProcess().
 */
public class WeGamersServiceForProcess extends WeGamersService {

    public static void start(Context ctx, IntentServiceConnection conn, WeGamersSDKParams params, String action) {
        start(ctx, newIntent(ctx, WeGamersServiceForProcess.class, params, action), conn);
    }

    public static void start(Context ctx, IntentServiceConnection conn, String action) {
        start(ctx, newIntent(ctx, WeGamersServiceForProcess.class, null, action), conn);
    }
}
