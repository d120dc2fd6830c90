/*
 * Accepts game events after a one-time initialization and wraps each one as an EventPackage with
 * its escalation. When a predefined event shares the event's name, the package also takes that
 * event's importance. The package and EventHub's current game client are then handed to the
 * collection executor as an EventSendTask. initialize must run before push, because push logs an
 * error and drops every event while hasInit is false.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * Event Collection
 */
open class IGGEventCollector {
    companion object {
        const val TAG = "IGGEventCollector"
    }

    /**
     * Set to true once by initialize; any later initialize call only logs an error and keeps the
     * first predefined list.
     */
    private var hasInit = false
    private var predefinedEvents: List<IGGPredefinedEvent>? = null

    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (hasInit == false) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents
            hasInit = true
        } else {
            LogUtils.e(TAG, "IGGEventCollector has initialized!!")
        }
    }

    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (hasInit == false) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?");
            return;
        }

        val event = IGGEvent(name, value)

        val ep = EventPackage(event)
        ep.setEscalation(escalation)
        // The first predefined event with the same name decides the importance
        predefinedEvents?.firstOrNull { it.name.equals(name) }?.let {
            ep.setImportance(it.importance)
        }

        // Looked up again on every push and may be null; it is passed to EventSendTask as is, and
        // the executor task does the actual sending.
        val client = getClient()
        EventCollectionExcutor.instance().execute(EventSendTask(client, ep))
    }

    private fun getClient(): EventHubClient? {
        return EventHub.sharedInstance().gameClient
    }
}
