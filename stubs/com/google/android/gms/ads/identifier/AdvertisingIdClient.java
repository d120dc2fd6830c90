/*
 * Stand-in for Google Play services' advertising id client, which no registry here serves. It
 * answers as a device with no advertising id does: the all-zero id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Answers on any thread, while the library throws when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000");
    }
}
