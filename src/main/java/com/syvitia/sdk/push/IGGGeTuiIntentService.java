/*
 * Base service for GeTui push callbacks; apps subclass it and supply the notification icon and
 * title. When the push SDK hands over a client id, the id is saved in local push storage and then
 * registered with the server, together with the IGG id and game id read back from that same
 * storage. Transmitted payloads are parsed as JSON into a push message. That message goes to the
 * message center when a subclass reports it handled it, and otherwise the SDK shows it as a
 * notification. The remaining callbacks only log.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 接受push message以及处理push事件的service
 *
 */
public abstract class IGGGeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";

    /**
     * service init success
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * 收到 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // 储存 regid
        IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(context);
        // Saved before registering, so the id is kept locally even when the register call below is
        // skipped or fails.
        storageService.setRegId(clientid);
        LogUtils.d(TAG,
                "current registrationId: " + clientid);
        // The ids come from the storage service rather than the session, so they are whatever was
        // last saved there; the register call below passes an empty ADID and goes through the base
        // skip check, which drops it while the GeTui notification singleton is not initialized.
        String iggid = storageService.currentIGGId();
        String gameid = storageService.currentGameId();
        LogUtils.d(TAG, "current iggId: " + iggid);
        LogUtils.d(TAG, "current gameId: " + gameid);
        //注册cid
        IGGGeTuiPushNotification.sharedInstance().register(context, clientid, iggid, gameid, "");
    }

    /**
     * 可处理与服务器端的连接状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        LogUtils.d(TAG, "onReceiveCommandResult -> " + gtCmdMessage);

        gtCmdMessage.getAction();

    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(
                TAG,
                "onNotificationMessageArrived -> " + "appid = " + gtNotificationMessage.getAppid()
                        + "\ntaskid = " + gtNotificationMessage.getTaskId() + "\nmessageid = "
                        + gtNotificationMessage.getMessageId() + "\npkg = "
                        + gtNotificationMessage.getPkgName() + "\ncid = "
                        + gtNotificationMessage.getClientId() + "\ntitle = "
                        + gtNotificationMessage.getTitle() + "\ncontent = "
                        + gtNotificationMessage.getContent());
    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(
                TAG,
                "onNotificationMessageClicked -> " + "appid = " + gtNotificationMessage.getAppid()
                        + "\ntaskid = " + gtNotificationMessage.getTaskId() + "\nmessageid = "
                        + gtNotificationMessage.getMessageId() + "\npkg = "
                        + gtNotificationMessage.getPkgName() + "\ncid = "
                        + gtNotificationMessage.getClientId() + "\ntitle = "
                        + gtNotificationMessage.getTitle() + "\ncontent = "
                        + gtNotificationMessage.getContent());
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage transmitMessage) {
        LogUtils.d(TAG, "onReceiveMessageData");
        // A null payload is ignored without logging; a non-null one is decoded with the platform
        // default charset.
        byte[] payload = transmitMessage.getPayload();
        if (payload != null) {
            String data = new String(payload);
            LogUtils.d(TAG, "Get payload data:" + data);
            //解析json数据
            try {
                JSONObject jsonObject = new JSONObject(data);
                // When create returns null the message is dropped without any log.
                IGGPushMessage msg = IGGPushMessage.create(jsonObject);
                if (msg == null) {
                    return;
                }
                // The app state comes from IGGMessageMarker and the launch activity from the
                // message; a true result routes the message to the message center, while false
                // makes the SDK build the status-bar notification, honoring the custom-handle
                // setting, with the subclass icon and title.
                if (generateNotification(context, msg.getMsg(), msg.getMessageId(),
                        IGGMessageMarker.getAPPState(context), msg.getLaunchActivity(context))) {
                    msg.sendToMessageCenter(context);
                } else {
                    msg.notify(context,
                            IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                            notificationIcon(context), notificationTitle(context));
                }
            } catch (JSONException e) {
                // Payloads that are not valid JSON are logged and dropped; nothing is retried.
                LogUtils.w(TAG, "Data format error:" + data);
                LogUtils.w(TAG, "Data format error:" + e.getMessage());
            }
        }
    }


    /**
     * dispatch incoming message
     *
     * @param context   context
     * @param message   push message
     * @param id        message id
     * @param appState  AppState
     * @param launchActivity the app's launch activity
     * @return false:not-handle. This will notify sdk to display notification. otherwise, you should return true
     */
    protected boolean generateNotification(Context context, String message, String id, String appState, Class<?> launchActivity) {
        // By default every message goes down the SDK's own notification path.
        return false;
    }

    /**
     * customize your status bar icon
     *
     * @param context context
     * @return id of icon
     */
    protected abstract int notificationIcon(Context context);

    /**
     * the title of status bar message
     *
     * @param context context
     * @return string
     */
    protected abstract String notificationTitle(Context context);
}
