/*
 * Records push-message state changes through IGGMobileDeviceService and decides which arrival
 * state a message gets. getAPPState maps whether the app is running and in the foreground to an
 * online or offline arrival state, and IGGPushMessage stores that state and the message id in the
 * launch intent. onMessageUpdateState turns an offline arrival into an offline-read mark. It then
 * blanks those extras, so a second call with the same intent marks nothing.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

public class IGGMessageMarker {
    private static final String TAG = "IGGMessageMarker";
    /**
     * Sends the state found in the intent unchanged; getExtras must be non-null here.
     */
    public static void onMessage(Intent intent) {
        String messageId = intent.getExtras().getString("messageId");
        String state = intent.getExtras().getString("messageState");
        LogUtils.i(TAG, "Received messageId: "+messageId);
        LogUtils.i(TAG,"State of queue to be updated to: "+state);
        IGGMessageMarker.onMessageRead(messageId, state);
    }

    public static void onMessageUpdateState(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String messageId = intent.getExtras().getString("messageId");
        String state = intent.getExtras().getString("messageState");
        // Only a non-empty id in the offline-arrival state is marked, and it is marked as offline
        // read; a message that arrived with the app in the foreground is left as it is.
        if (null != messageId && !messageId.equals("") &&
                null != state && state.equals(IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL)) {
                IGGMessageMarker.onMessageRead(messageId, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ);
        }
        // Runs whether or not a mark was sent.
        IGGMessageMarker.erasureMessageInfo(intent);
    }

    public static void onMessageRead(String messageId, String state) {
        IGGMobileDeviceService deviceService = new IGGMobileDeviceService();
        deviceService.markMessage(messageId, state, new IGGMobileDeviceService.MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(IGGException e) {
                // The outcome is only logged and never reaches the caller.
                if (e.isNone()) {
                    LogUtils.i(TAG, "onMessageRead success");
                }else {
                    LogUtils.i(TAG, "onMessageRead failed");
                }
            }
        });
    }
    private static void erasureMessageInfo(Intent intent){
        intent.putExtra("messageId","");
        // Resets the state to the same "0" value getAPPState starts from.
        intent.putExtra("messageState","0");
    }

    public static String getAPPState(Context context) {
        String state = "0";
        // A process that is not running counts as offline, and so does one in the background; only
        // the foreground yields an online arrival.
        if (!DeviceUtil.isAPPRun(context)) {
            LogUtils.i(TAG, "Received message when app is offline");
            state = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
            return state;
        }
        boolean isForeground = SDKBackgroundUtil.isIGGSDKAppInForeground(context);
        if (isForeground) {
            state = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
            LogUtils.i(TAG, "Received message when app in foreground");
        }else {
            LogUtils.i(TAG, "Received message when app in background");
            state = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
        }
        return state;
    }
}
