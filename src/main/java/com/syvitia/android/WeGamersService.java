/*
 * onStartCommand works out the params, fetches the message flags through HttpCore and passes the
 * result to handOn and, for init, to initComplete. Both go to the registered IRemoteCallback when
 * there is one. Otherwise the latest message and the init flag are parked under the service's lock
 * and replayed by registerRemote. EventBus carries the same events inside the process, and the
 * service also listens for FromBrowserMessage.
 */
package com.syvitia.android;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.client.aidl.IRemoteService;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The community service. "action_init" takes the game's params and fetches the message flags,
 * then reports init complete; "action_check_notice" fetches the flags with the waiting notice.
 * Each MessageEvent goes to the bound SDK's IRemoteCallback as JSON and, for the web screen in
 * this process, onto EventBus.
 */
public class WeGamersService extends ServiceCompat {
    private static final String TAG = "WeGamersService";
    static final String ACTION_INIT = "action_init";
    static final String ACTION_CHECK_NOTICE = "action_check_notice";
    static final String EXTRA_PARAMS = "extra_params_json";

    /**
     * Runs the callback on whichever thread delivers it, here OkHttp's, so the fetch result never
     * waits for the main thread.
     */
    private static final ThreadExecutor DIRECT = new ThreadExecutor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    private final Gson gson = new Gson();
    private final HttpCore httpCore = new HttpCore();
    /**
     * Holds the last params received, which later starts without params reuse.
     */
    private WeGamersSDKParams params;
    private IRemoteCallback callback;
    // What came before a callback was registered, handed on when it is.
    private String pendingMessage;
    private boolean pendingInit;

    public static void start(Context ctx, IntentServiceConnection conn, WeGamersSDKParams params, String action) {
        start(ctx, newIntent(ctx, WeGamersService.class, params, action), conn);
    }

    public static void start(Context ctx, IntentServiceConnection conn, String action) {
        start(ctx, newIntent(ctx, WeGamersService.class, null, action), conn);
    }

    /**
     * Params travel as a Gson JSON string extra, which can cross into the other process; null
     * params leave the extra off.
     */
    static Intent newIntent(Context ctx, Class<?> cls, WeGamersSDKParams params, String action) {
        Intent intent = new Intent(ctx, cls).setAction(action);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, new Gson().toJson(params));
        }
        return intent;
    }

    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public void registerRemote(IRemoteCallback cb) throws RemoteException {
            // The callback is swapped in and the parked state taken under the lock, and the remote
            // calls happen after the lock is released. Only the latest message is parked, and it
            // is replayed before init complete.
            String message;
            boolean init;
            synchronized (WeGamersService.this) {
                callback = cb;
                message = pendingMessage;
                init = pendingInit;
                pendingMessage = null;
                pendingInit = false;
            }
            if (message != null) {
                cb.onNoticeMessage(message);
            }
            if (init) {
                cb.onInitComplete();
            }
        }

        @Override
        public void unregisterRemote() {
            synchronized (WeGamersService.this) {
                // From now on, results are parked again until a new callback registers.
                callback = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the live server until a start intent brings params with their own server settings.
        httpCore.init(this, 0, null);
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing, and START_NOT_STICKY asks the system not to recreate the
        // service after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Params come first from the intent, then from an earlier start, then from the
        // "key_params_json" preference; with none of these, the start is ignored.
        String json = intent.getStringExtra(EXTRA_PARAMS);
        if (!TextUtils.isEmpty(json)) {
            params = gson.fromJson(json, WeGamersSDKParams.class);
            httpCore.init(this, params.getServerType(), params.getHttpUrl());
        } else if (params == null) {
            json = SharedPreferencesUtils.getStringPreference(this, "key_params_json", null);
            if (TextUtils.isEmpty(json)) {
                return START_NOT_STICKY;
            }
            params = gson.fromJson(json, WeGamersSDKParams.class);
            httpCore.init(this, params.getServerType(), params.getHttpUrl());
        }
        // Init asks without the notice and reports init complete even when the request failed; any
        // other action asks with the notice.
        final boolean init = ACTION_INIT.equals(intent.getAction());
        httpCore.getMessage(params.getGameAccountId(), params.getSdkId(), !init, new ApiCallBack<MessageEvent>(DIRECT) {
            @Override
            public void onResult(int returnCode, String message, MessageEvent event) {
                MLog.d(TAG, "message " + returnCode + " " + message);
                if (event != null) {
                    handOn(event);
                }
                if (init) {
                    initComplete();
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handOn(MessageEvent event) {
        // The event is posted before the callback check, so in-process subscribers see it every
        // time; with no callback, the JSON replaces any message parked earlier.
        EventBus.getDefault().post(event);
        String json = gson.toJson(event);
        IRemoteCallback cb;
        synchronized (this) {
            cb = callback;
            if (cb == null) {
                pendingMessage = json;
                return;
            }
        }
        try {
            // A RemoteException, such as one from a client whose process died, is only logged, and
            // the message is not parked again.
            cb.onNoticeMessage(json);
        } catch (RemoteException e) {
            MLog.e(TAG, "onNoticeMessage " + e);
        }
    }

    /**
     * Parks a flag instead of data, so several inits before registration still produce one
     * onInitComplete.
     */
    private void initComplete() {
        IRemoteCallback cb;
        synchronized (this) {
            cb = callback;
            if (cb == null) {
                pendingInit = true;
                return;
            }
        }
        try {
            cb.onInitComplete();
        } catch (RemoteException e) {
            MLog.e(TAG, "onInitComplete " + e);
        }
    }

    /** The web screen cleared the personal red dot: the avatar dot goes off. */
    @Subscribe
    public void onFromBrowserMessage(FromBrowserMessage message) {
        // Only the personal red dot type is handled; the event sent has both flags false and no
        // notice, and it goes only to EventBus.
        if (message.type == FromBrowserMessage.TYPE_CLEAR_PERSON_REDDOT) {
            MessageEvent event = new MessageEvent();
            event.isHasSnsNewMsg = false;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
