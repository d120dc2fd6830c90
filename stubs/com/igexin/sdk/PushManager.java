/*
 * Stand-in for the GeTui push SDK's PushManager (not served by the registries here). Once it is
 * initialized and the app's GTIntentService subclass is registered, it delivers this device's
 * client id (issued once and kept) to that service, as GeTui does when it comes online.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean started;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class pushService) {
        // pushService is ignored here, where GeTui starts that service.
        started = true;
        deliverClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class intentService) {
        this.intentService = intentService;
        deliverClientId(context);
    }

    public synchronized void stopService(Context context) {
        // Only clears the flag, where GeTui stops its push service.
        started = false;
    }

    private void deliverClientId(Context context) {
        if (!started || intentService == null) {
            return;
        }
        SharedPreferences storage = context.getSharedPreferences("getui_client", Context.MODE_PRIVATE);
        String clientId = storage.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            storage.edit().putString("cid", clientId).commit();
        }
        context.startService(new Intent(context, intentService)
                .setAction(GTIntentService.ACTION_CLIENT_ID).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }
}
