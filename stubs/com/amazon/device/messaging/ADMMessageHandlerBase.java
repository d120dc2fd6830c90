/*
 * Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (not served by the registries
 * here): the app's service that ADM starts with a registration result or a message.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("error")) {
                onRegistrationError(intent.getStringExtra("error"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(intent.getStringExtra("unregistered"));
            } else {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String error);
}
