/*
 * Lazily created singleton that a game uses to drive a background WeGamers service. setSdkParams
 * must come before initialize. initialize validates the params, stores them as JSON in shared
 * preferences, reports whether to show the entrance, and starts the service either in this process
 * or in a separate one. On connection it registers a binder callback: notices from it update a
 * red-dot listener and may show one notice dialog, and its init-complete event is forwarded on the
 * main thread. The context, connection, callback, dialog and flags are fields shared by these
 * paths and by the lifecycle methods that restart, stop and tear down the service.
 */
package com.syvitia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

public class WegamersSDK {
    private static final String TAG = "WegamersSDK";
    /**
     * Within this class it is only written to the log by initialize.
     */
    public static final int ANDROID_SDK_VERSION = 30000011;
    private WeGamersSDKParams mSdkParams;
    /**
     * Static flag: when true, checkNewNoticeMessage returns 6003 and reportShowEntrance tells the
     * listener to hide the entrance.
     */
    public static boolean isNotCanUse = false;
    /**
     * Holds the context from initialize, or the Activity from checkNewNoticeMessage. The notice
     * dialog is only shown while this is a live Activity.
     */
    private Context ctx;

    /**
     * Set false by each initialize and true when the service calls onInitComplete. While it is
     * false, checkNewNoticeMessage delays its check by three seconds.
     */
    private boolean isInitComplete;

    /**
     * Non-null from when a notice dialog is built until it is closed, cancelled or destroyed. New
     * notices show no dialog while it is set.
     */
    private Dialog mNoticeDialog;

    private static WegamersSDK mInstance;

    private WGMsgReddotListener mReddotListener;
    private WGSDKInitListener mInitListener;

    /**
     * Created once per connection and registered with the remote service. It is cleared on
     * disconnect, so the next connection registers a fresh one.
     */
    private IRemoteCallback.Stub mServiceCallback;

    private WGServiceConnection mWGServiceConnection;
    /**
     * While true, incoming notices show no dialog. checkMessage resets it to false before each
     * check.
     */
    private boolean isInComBat;

    /**
     * Binder callbacks arrive off the main thread, so listener calls and dialog work are posted
     * through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance on the first call. onDestroy clears mInstance, so a later call builds a
     * fresh one with no params or listeners.
     */
    public static WegamersSDK getInstance() {
        if (mInstance == null) {
            mInstance = new WegamersSDK();
        }
        return mInstance;
    }

    public int initialize(Context ctx) {
        return initialize(ctx, null);
    }

    /**
     * Returns 0 after starting the service, or the positive code from checkParams without starting
     * anything. The context and listener are stored before the check, so they are kept even when
     * it fails.
     */
    public int initialize(Context ctx, WGSDKInitListener initListener) {
        this.ctx = ctx;
        mInitListener = initListener;
        int iRet = checkParams();
        MLog.e("WeGamersSDK version " + ANDROID_SDK_VERSION);
        MLog.e("WeGamersSDK initialize check iRet =" + iRet);
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK initialize start");
        // Reset so that a notice check made before the service's next onInitComplete is delayed.
        isInitComplete = false;
        // Params are saved before the service starts, so the web screen can read them.
        saveParams(ctx);
        reportShowEntrance();
        // Chooses between the service in a separate process and the in-process one. The same
        // choice recurs in every start, stop and browser call.
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
        }
        return iRet;
    }

    private void reportShowEntrance() {
        // Calls onShowEntrance(true) unless isNotCanUse is set; without a listener nothing
        // happens.
        boolean canUse = !isNotCanUse;
        if (canUse) {
            if (mInitListener!=null){
                mInitListener.onShowEntrance(true);
            }
        } else {
            if (mInitListener!=null){
                mInitListener.onShowEntrance(false);
            }
        }
    }
    /**
     * Reuses one connection until stopService drops it, so a new connection object is made on the
     * first start after onPause.
     */
    private ServiceCompat.IntentServiceConnection getConnection() {
        if (mWGServiceConnection == null)
            mWGServiceConnection = new WGServiceConnection();
        return mWGServiceConnection;
    }

    /**
     * mRemoteService is inherited from ServiceCompat.IntentServiceConnection and is read only
     * after the superclass has handled the connection.
     */
    class WGServiceConnection extends ServiceCompat.IntentServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            if (mRemoteService != null) {
                try {
                    // Registers only when no callback exists yet, so a repeated connect without a
                    // disconnect does not register twice.
                    if (mServiceCallback == null) {
                        mServiceCallback = new IRemoteCallback.Stub() {
                            @Override
                            public void onNoticeMessage(String msg) throws RemoteException {
                                MLog.e(TAG, "onNoticeMessage " + msg);
                                if (TextUtils.isEmpty(msg))
                                    return;
                                // Parsed on the binder thread. Malformed JSON makes Gson throw out
                                // of this callback before any listener or dialog work.
                                final MessageEvent event = new Gson().fromJson(msg, MessageEvent.class);
                                if (ctx == null)
                                    return;
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mReddotListener != null) {
                                            MLog.e(TAG, "onMsgReddot");
                                            mReddotListener.onMsgReddot(event.isHasGameNewMsg);
                                        } else {
                                            MLog.e(TAG, "mReddotListener is Null");
                                        }
                                    }
                                });
                                // Runs on the binder thread; showNoticeDialog makes its guard
                                // checks here and posts the view work to the main thread.
                                showNoticeDialog(event);
                            }

                            @Override
                            public void onInitComplete() throws RemoteException {
                                MLog.e(TAG, "onInitComplete");
                                // Set before the context check, so checkNewNoticeMessage stops
                                // delaying even when no listener can be called.
                                isInitComplete = true;
                                if (ctx == null)
                                    return;
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mInitListener != null) {
                                            mInitListener.onInitComplete();
                                        }
                                    }
                                });
                            }
                        };
                        mRemoteService.registerRemote(mServiceCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The fields are cleared even when unregisterRemote() throws on a dead service.
            if (mRemoteService != null) {
                try {
                    MLog.e(TAG, "onServiceDisconnected");
                    mRemoteService.unregisterRemote();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mRemoteService = null;
                mServiceCallback = null;
            }
            super.onServiceDisconnected(name);
        }
    }

    public void setWGMsgReddotListener(WGMsgReddotListener listener) {
        mReddotListener = listener;
    }

    /**
     * Uses the stored context and returns -1 unless it is an Activity.
     */
    @Deprecated
    public int checkNewNoticeMessage() {
        if(!(ctx instanceof Activity)){
            return  -1;
        }
        return checkNewNoticeMessage((Activity)ctx);
    }

    /**
     * Returns -1 for a null activity, 6003 when isNotCanUse is set, the checkParams code on bad
     * params, else 0. It returns 0 even when the check is only scheduled: before onInitComplete,
     * the check runs 3000 ms later on the main thread whether or not init has finished by then.
     */
    public int checkNewNoticeMessage(Activity activity) {
        if(activity==null){
            return  -1;
        }
        // Stored first, so later dialogs attach to this Activity even if the call then fails.
        ctx = activity;
        if (isNotCanUse) {
            return 6003;
        }
        int iret = checkParams();
        if (iret > 0) {
            return iret;
        }
        if (!isInitComplete) {
            MLog.e("WeGamersSDK isInitComplete false");
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMessage();
                }
            }, 3000);
            return iret;
        }
        checkMessage();
        return iret;
    }

    private void checkMessage() {
        // Each check clears the combat flag, so a game still in combat must call setInComBat(true)
        // again after a check.
        isInComBat = false;
        MLog.e("WeGamersSDK checkNewNoticeMessage start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), WeGamersService.ACTION_CHECK_NOTICE);
        } else {
            WeGamersService.start(ctx, getConnection(), WeGamersService.ACTION_CHECK_NOTICE);
        }
    }

    /***
     * 游戏进入战斗后，设置true
     */
    public void setInComBat(boolean inComBat) {
        this.isInComBat = inComBat;
    }

    /**
     * Synchronized because it runs on binder threads. The early checks drop the notice when in
     * combat, without notice data, without a live Activity, or while a dialog exists.
     */
    private synchronized void showNoticeDialog(final MessageEvent event) {
        if (isInComBat ||event==null|| event.noticeMsg == null || ctx == null || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
            return;
        if (mNoticeDialog != null)
            return;

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because combat may have started, or an earlier
                // notice's dialog opened, between the post and this run.
                if (isInComBat || mNoticeDialog != null) {
                    return;
                }
                ViewGroup view = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_notice_dialog, null);
                mNoticeDialog = new Dialog(ctx, R.style.Dialog);
                mNoticeDialog.setContentView(view);
                // Back or a touch outside closes it too; then the next notice may open a new one.
                mNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Compares identity, so cancelling an old dialog cannot clear a newer one.
                        if (mNoticeDialog == dialog) {
                            mNoticeDialog = null;
                        }
                    }
                });
                ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                TextView txtView = (TextView) view.findViewById(R.id.txt_view_notice);
                txtView.setText(SkinManageUtil.getCharString(ctx, SkinManageUtil.STRING_NOTICE_DIALOG, LanguageUtil.getShowLanguage()));
                int screenWidth = DisplayUtil.getScreenWidth();
                int screenHeight = DisplayUtil.getScreenHeight();
                // Content width follows the shorter screen side
                if (screenWidth > screenHeight) {
                    // For example, a 1920x1080 landscape screen gives a max of 1080 minus 80dp in
                    // pixels and a min of 540.
                    tvContent.setMaxWidth(screenHeight - DisplayUtil.dp2px(80.0F));
                    tvContent.setMinWidth(screenHeight / 2);
                } else {
                    // Portrait subtracts 180dp instead: a 1080-wide screen gives a max of 1080
                    // minus 180dp in pixels and a min of 540.
                    tvContent.setMaxWidth(screenWidth - DisplayUtil.dp2px(180.0F));
                    tvContent.setMinWidth(screenWidth / 2);
                }
                tvContent.setText(event.noticeMsg.content);
                if (!TextUtils.isEmpty(event.noticeMsg.imgUrl)) {
                    SimpleImageLoader.getInstance().displayImage(ivImg, event.noticeMsg.imgUrl);
                }
                // Shown while non-focusable, immersive mode is applied to its decor view, and only
                // then is focus allowed. The window therefore cannot take focus while it is being
                // shown.
                mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mNoticeDialog.show();
                WeGamersUtil.fullScreenImmersive(mNoticeDialog.getWindow().getDecorView());
                mNoticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // 查看按钮
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss does not fire the cancel listener, so the field is cleared here.
                        // The notice goes to the web screen as JSON together with its target URL.
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                        if (WeGamersUtil.isTryWeGamersProcess()) {
                            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
                        } else {
                            BrowserWebActivity.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
                        }
                    }
                });
                // 关闭按钮
                view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Does nothing until a context and params exist. Otherwise it re-sends the init action, which
     * restarts the service stopped in onPause.
     */
    public void onResume() {
        if (ctx == null)
            return;
        if (mSdkParams == null)
            return;
        MLog.e(TAG, "onResume");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
        }
    }

    /**
     * Stops the service and drops the connection; any open notice dialog stays.
     */
    public void onPause() {
        if (ctx == null)
            return;
        MLog.e(TAG, "onPause");
        stopService();
    }

    /**
     * After this the singleton is gone, so the game must get a new instance and set params again
     * before initialize.
     */
    public void onDestroy() {
        if (ctx == null)
            return;
        MLog.e(TAG, "onDestroy");
        stopService();
        if (mNoticeDialog != null) {
            mNoticeDialog.dismiss();
        }
        mNoticeDialog = null;
        mInstance = null;
    }

    /**
     * Drops the connection object so the next start builds a new one. Within this class, the
     * callback fields are cleared only through onServiceDisconnected.
     */
    private void stopService() {
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.stopService(ctx, new Intent(ctx, WeGamersServiceForProcess.class));
        } else {
            WeGamersService.stopService(ctx, new Intent(ctx, WeGamersService.class));
        }
        mWGServiceConnection = null;
    }

    /**
     * Uses the given context, not the stored one. On success it saves params, opens the web screen
     * and tells the red-dot listener there is no new message, on the caller's thread.
     */
    public int startBrowser(Context ctx) {
        int iRet = checkParams();
        if (iRet >0){
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser start");
        saveParams(ctx);
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(ctx);
        } else {
            BrowserWebActivity.startBrowserWebActivity(ctx);
        }
        if (mReddotListener != null) {
            mReddotListener.onMsgReddot(false);
        }
        return 0;
    }

    /**
     * Same checks and param saving, but it opens targetUrl with no notice JSON and leaves the red
     * dot unchanged.
     */
    public int startBrowser(Context ctx, String targetUrl) {
        int iRet = checkParams();
        if (iRet >0){
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser2 start");
        saveParams(ctx);
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, targetUrl, null);
        } else {
            BrowserWebActivity.startBrowserWebActivity(ctx, targetUrl, null);
        }
        return 0;
    }

    /**
     * Checks in a fixed order and returns the first failure: 6004 for no params, 6000 for an empty
     * game account id, 6001 for an empty sdk id, 6002 for an empty session key, else 0. For
     * example, params missing only the session key give 6002.
     */
    private int checkParams() {
        if (mSdkParams == null) {
            MLog.e(TAG, "game params == null");
            return 6004;
        }
        if (TextUtils.isEmpty(mSdkParams.getGameAccountId())) {
            MLog.e(TAG, "game id == null");
            return 6000;
        }
        if (TextUtils.isEmpty(mSdkParams.getSdkId())) {
            MLog.e(TAG, "game sdkId == null");
            return 6001;
        }
        if (TextUtils.isEmpty(mSdkParams.getSessionkey())) {
            MLog.e(TAG, "game sessionkey == null");
            return 6002;
        }
        return 0;
    }

    public enum NET_SERVER {
        NET_SERVER_DEV, NET_SERVER_QA, NET_SERVER_OUT,
    }

    /**
     * onShowEntrance is called synchronously inside initialize. onInitComplete comes later, on the
     * main thread, after the service reports it.
     */
    public interface WGSDKInitListener {
        void onInitComplete();

        void onShowEntrance(boolean show);
    }

    /**
     * Called on the main thread with the notice's new-message flag, and called with false on the
     * caller's thread by startBrowser.
     */
    public interface WGMsgReddotListener {
        void onMsgReddot(boolean isNewMsg);
    }

    /**
     * Recreates the main-thread handler only if the field is null.
     */
    public Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** The web screen, in this process or its own, reads the params from here. */
    private void saveParams(Context context) {
        SharedPreferencesUtils.setEntryPreference(context, "key_params_json", new Gson().toJson(mSdkParams));
    }

    /**
     * Must be called before initialize, checkNewNoticeMessage or startBrowser, which otherwise
     * return 6004 once their earlier checks pass. The object is stored by reference, not copied.
     */
    public void setSdkParams(WeGamersSDKParams params) {
        this.mSdkParams = params;
    }
}
