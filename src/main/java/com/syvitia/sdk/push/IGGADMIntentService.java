package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.syvitia.util.LogUtils;

/**
 * ADM handles messages differently from the other push services, so this module
 * updates the server when registration succeeds and handles push messages when they arrive.
 */
public abstract class IGGADMIntentService extends ADMMessageHandlerBase {
    private static final String TAG = "ADMIntentService";

    /**
     * The no-argument constructor gives the ADM base a fixed service name. Subclasses can pass
     * their own name through the other constructor.
     */
    public IGGADMIntentService() {
        super("ADMMessageHandleService");
    }

    public IGGADMIntentService(String name) {
        super(name);
    }

    @Override
    protected void onMessage(Intent intent) {
        LogUtils.d(TAG, "IGGADMIntentService:onMessage");

        Context context = getApplicationContext();
        // create returns null for extras it cannot turn into a push message. Such messages are
        // dropped without any notification.
        IGGPushMessage msg = IGGPushMessage.create(intent.getExtras());
        if (msg == null) {
            return;
        }
        // When the subclass handles the message (returns true), the message only goes to the
        // message center. Otherwise the SDK posts the status bar notification, using the subclass
        // icon and title.
        if (generateNotification(context, msg.getMsg(), msg.getMessageId(),
                IGGMessageMarker.getAPPState(context), msg.getLaunchActivity(context))) {
            msg.sendToMessageCenter(context);
        } else {
            msg.notify(context,
                    IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),
                    notificationIcon(context), notificationTitle(context));
        }
    }

    @Override
    protected void onRegistered(String registrationId) {

        LogUtils.d(TAG, "IGGADMIntentService:onRegistered:" + registrationId);
        // ADM delivers the id here, and it is sent to the server with an empty adid.
        IGGADMPushNotification.sharedInstance().register(registrationId, "");
    }

    @Override
    protected void onUnregistered(String registrationId) {

        LogUtils.d(TAG, "IGGADMIntentService:onUnregistered:" + registrationId);
        IGGADMPushNotification.sharedInstance().unRegister(registrationId);
    }

    @Override
    protected void onRegistrationError(String error) {
        LogUtils.e(TAG, "IGGADMIntentService:onRegistrationError:" + error);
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
