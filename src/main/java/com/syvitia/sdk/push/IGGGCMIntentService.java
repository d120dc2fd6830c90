package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.util.LogUtils;

/**
 * Extend this class and implement {@link #notificationIcon(Context)} and
 * {@link #notificationTitle(Context)} to handle GCM messages; override
 * {@link #generateNotification(Context, String, String, String, Class)} to handle them yourself.
 */
@Deprecated
public abstract class IGGGCMIntentService extends JobIntentService {
    public IGGGCMIntentService() {
    }
    protected static final String TAG = "GCMIntentService";


    @Override
    protected void onHandleWork(Intent intent) {
        LogUtils.e(TAG, "--------onHandleWork------");
        // With no intent or no extras it returns early, before completeWakefulIntent at the end.
        if (intent==null || intent.getExtras() == null) {
            return;
        }
        // show all bundle object
        {
            // Debug dump of every extra with its value and class name.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    LogUtils.d(TAG, String.format("%s %s (%s)", key,
                            value.toString(), value.getClass().getName()));
                }
            }
        }

        Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Send errors and deleted-message notices are only logged. Only regular messages can reach
        // the notification code.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type, ignoring any message
             * types that are not handled here.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                LogUtils.e(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                LogUtils.e(TAG, "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // A null from create drops the message.
                IGGPushMessage msg = IGGPushMessage.create(extras);
                if (msg != null) {
                    // If the subclass handles it, the message goes to the message center only;
                    // otherwise the SDK shows it with the subclass icon and title.
                    if (generateNotification(context, msg.getMsg(), msg.getMessageId(),
                            IGGMessageMarker.getAPPState(context), msg.getLaunchActivity(context))) {
                        msg.sendToMessageCenter(context);
                    } else {
                        msg.notify(context,
                                IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                                notificationIcon(context), notificationTitle(context));
                    }
                }

            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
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
    protected boolean generateNotification(Context context, String message, String id,
                                           String appState, Class<?> launchActivity) {
        // Returning false by default leaves display to the SDK.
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
