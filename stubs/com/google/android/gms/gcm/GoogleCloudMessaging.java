/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM was shut down; not served here).
 * register issues one registration id per sender and keeps it, as GCM did; messages reach the
 * app as "com.google.android.c2dm.intent.RECEIVE" broadcasts whose extras are the data and
 * whose optional "message_type" extra tells errors and deletions apart.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final SharedPreferences registrations;

    private GoogleCloudMessaging(Context context) {
        registrations = context.getApplicationContext().getSharedPreferences("gcm_registrations", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String sender = String.join(",", senderIds);
        // Ids are made and kept locally here, where GCM registers with its servers over the
        // network.
        String id = registrations.getString(sender, null);
        if (id == null) {
            id = "gcm-" + UUID.randomUUID();
            registrations.edit().putString(sender, id).commit();
        }
        return id;
    }

    /**
     * Empty here, where GCM releases its resources.
     */
    public void close() {
    }
}
