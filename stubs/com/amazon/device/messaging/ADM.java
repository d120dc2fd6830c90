/*
 * Stand-in for Amazon Device Messaging's ADM client (not served by the registries here). ADM runs
 * on Amazon devices (Build.MANUFACTURER "Amazon"). startRegister issues a registration id, keeps
 * it, and delivers it to the app's declared ADMMessageHandlerBase service, as the platform does;
 * startUnregister drops it and tells that service. Messages reach the service as
 * ADMMessageHandlerBase.ACTION_RECEIVE intents whose extras are the data.
 */
package com.amazon.device.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public class ADM {
    private static final String KEY = "registration_id";

    private final Context context;
    private final SharedPreferences storage;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.storage = this.context.getSharedPreferences("adm_registration", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public String getRegistrationId() {
        return storage.getString(KEY, null);
    }

    public void startRegister() {
        String id = getRegistrationId();
        if (id == null) {
            // The id is made on the device here, whereas real ADM gets the registration id from
            // Amazon's servers, asynchronously.
            id = "adm-" + UUID.randomUUID();
            storage.edit().putString(KEY, id).commit();
        }
        deliver(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra(KEY, id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        storage.edit().remove(KEY).commit();
        deliver(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).putExtra("unregistered", id));
    }

    private void deliver(Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                if (ADMMessageHandlerBase.class.isAssignableFrom(Class.forName(service.name))) {
                    context.startService(intent.setComponent(new ComponentName(context, service.name)));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No ADMMessageHandlerBase service declared");
    }
}
