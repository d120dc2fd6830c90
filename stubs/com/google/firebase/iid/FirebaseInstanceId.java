/*
 * Stand-in for Firebase's FirebaseInstanceId (not served by the registries here): issues this
 * app instance's push token on first use and keeps it for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null, unlike Firebase while its token is pending.
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }
}
