/*
 * Holds one process-wide instance, created lazily under a lock, whose Config reads and writes the
 * custom-handle flag in LocalStorage on each call. Config keeps no state of its own, so the flag
 * outlives the process.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Push messages' settings for the game.
 */
public class IGGNotificationMessageCenter {

    private static IGGNotificationMessageCenter instance;

    private final Config config = new Config();

    /**
     * Synchronized so that two threads calling it first at the same moment still share one
     * instance.
     */
    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Whether the game shows push messages itself. Kept in the app's preferences, so a push
     * service started without the game reads it too.
     */
    public static class Config {
        private static final String STORAGE_NAME = "igg_notification_message_center";
        private static final String KEY_CUSTOM_HANDLE = "custom_handle";

        /**
         * Returns false when the flag was never written.
         */
        public boolean isCustomHandle(Context context) {
            return new LocalStorage(context, STORAGE_NAME).readBoolean(KEY_CUSTOM_HANDLE, false);
        }

        public void setCustomHandle(Context context, boolean customHandle) {
            new LocalStorage(context, STORAGE_NAME).writeBoolean(KEY_CUSTOM_HANDLE, customHandle);
        }
    }
}
