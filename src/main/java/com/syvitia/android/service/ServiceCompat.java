/*
 * Keeps one connection per service class in a static map keyed by class name, so repeated starts
 * rebind only when a different connection object arrives. start always calls startService as well,
 * so the service keeps running after unbinding until stopService.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syvitia.android.client.aidl.IRemoteService;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the community services: start() starts the service with an intent and binds the
 * caller's connection once; stopService() ends that binding (telling the connection it is
 * disconnected, so it can drop its callback) and stops the service.
 */
public abstract class ServiceCompat extends Service {
    /**
     * Guarded by its own lock; WeGamersService and WeGamersServiceForProcess have separate keys.
     */
    private static final Map<String, IntentServiceConnection> BOUND = new HashMap<>();

    protected static void start(Context ctx, Intent intent, IntentServiceConnection conn) {
        Context app = ctx.getApplicationContext();
        app.startService(intent);
        String key = intent.getComponent().getClassName();
        synchronized (BOUND) {
            // A null connection, or the one already stored, means start only; a different one
            // replaces the stored connection, which is unbound first.
            if (conn == null || BOUND.get(key) == conn) {
                return;
            }
            IntentServiceConnection old = BOUND.put(key, conn);
            if (old != null) {
                app.unbindService(old);
            }
        }
        // The bind intent carries only the component, so the action and the params extra go only
        // through startService.
        app.bindService(new Intent().setComponent(intent.getComponent()), conn, Context.BIND_AUTO_CREATE);
    }

    public static void stopService(Context ctx, Intent intent) {
        Context app = ctx.getApplicationContext();
        IntentServiceConnection conn;
        synchronized (BOUND) {
            conn = BOUND.remove(intent.getComponent().getClassName());
        }
        if (conn != null) {
            // Android does not call onServiceDisconnected on unbind, so it is called here to clear
            // mRemoteService.
            conn.onServiceDisconnected(intent.getComponent());
            app.unbindService(conn);
        }
        app.stopService(intent);
    }

    /** A client's binding: mRemoteService is the bound service, null while there is none. */
    public static class IntentServiceConnection implements ServiceConnection {
        protected IRemoteService mRemoteService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteService = service == null ? null : IRemoteService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRemoteService = null;
        }
    }
}
