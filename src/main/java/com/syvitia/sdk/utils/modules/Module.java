/*
 * ModulesManager calls these in registration order. Only processAsync failures are caught there;
 * an exception from any other event reaches the caller.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

/**
 * A part of the SDK that ModulesManager starts and keeps informed. A module overrides the events
 * it needs; the others do nothing.
 */
public interface Module {

    /**
     * ModulesManager passes the Application here.
     */
    default void onCreate(Context context) {
    }

    default void onInitSDKFinish() {
    }

    default void onDestroy() {
    }

    /**
     * Runs on the start's worker thread, after the session is restored.
     */
    default void processAsync() {
    }

    /**
     * Receives both the previous and the new value.
     */
    default void onGameIdChange(String originalGameId, String newGameId) {
    }

    default void onIGGIdChange(String originalIGGId, String newIGGId) {
    }
}
