/*
 * An app subclasses this to supply the notification title and icon. handle builds an
 * IGGPushMessage from the intent extras and offers it to generateNotification. When that returns
 * true, the message is only broadcast to the message center. Otherwise notify broadcasts it and
 * may also post a system notification, which the config's custom-handle flag can suppress.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.util.LogUtils;

public abstract class IGGPushMessageHandler {

    private static final String TAG = "IGGPushMessageHandler";
    
    private Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        LogUtils.e(TAG,"IGGPushMessageHandler:onMessage");
        IGGPushMessage message=IGGPushMessage.create(intent.getExtras());
        if(message==null)
        {
            return;
        }

        boolean handled=generateNotification(context, message.getMsg(),message.getMessageId(),IGGMessageMarker.getAPPState(context),message.getLaunchActivity(context));
        if(handled==false)
        {
            message.notify(context,IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context),notificationIcon(),notificationTitle());
        }
        else
            message.sendToMessageCenter(context);
    }

    /**
     * Returning false, the default, selects the built-in notification path; an override returns
     * true once it has shown the message itself.
     */
    protected boolean generateNotification(Context context, String message,String messageId,String appState,Class<?> launchActivity) {
        return false;
    }

    protected abstract String notificationTitle();
    protected abstract int notificationIcon();
}
