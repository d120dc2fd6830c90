package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Wakeful receiver for GCM. onReceive does nothing; {@link IGGGCMIntentService}
 * calls completeWakefulIntent() on it to release the wake lock after handling a message.
 */
@Deprecated
public class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * The empty body starts no service; this class exists for completeWakefulIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
