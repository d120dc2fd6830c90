/*
 * Stand-in for AndroidX core's JobIntentService (an AAR that Maven leaves off the class path):
 * enqueueWork starts the service with the work, and the service hands each work intent to
 * onHandleWork on a worker thread, then stops.
 */
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobIntentService extends Service {

    /**
     * jobId is ignored; AndroidX passes it to JobScheduler on API 26 and up.
     */
    public static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        context.startService(new Intent(work).setComponent(component));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            onHandleWork(intent);
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
