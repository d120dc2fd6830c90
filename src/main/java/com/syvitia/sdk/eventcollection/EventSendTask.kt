/*
 * A Runnable that hands one event package to the client it was given.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils

/**
 * Sends one game event; the client is null until the app config has built it.
 */
class EventSendTask(private val client: EventHubClient?, private val ep: EventPackage) : Runnable {
    override fun run() {
        // The client is fixed when the task is built, so a null here stays null; the package is
        // dropped after logging and is not queued for another try.
        if (client == null) {
            LogUtils.e(TAG, "game client is null, AppConfig loaded?")
            return
        }
        client.send(ep)
    }

    companion object {
        const val TAG = "EventSendTask"
    }
}
