/*
 * Base client that builds event packets, filters them, prefixes their names and writes them to an
 * optional stream service. Callers enter through send(EventPackage), which validates the package,
 * or through the open send overload, which builds a SingleEventPacket from the provider's context,
 * the ip and the game version. After each write, shouldFlush asks the upload trigger whether to
 * flush. Subclasses supply the prefix and react to id changes and start-up.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

abstract class EventHubClient(
    private val mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private val stream: IStreamService? = null,
    private val triggerManager: UploadingTrigger,
    private val filters: ArrayList<EventFilter>? = null,
    private val provider: EventPacketContextProvider,
    private val ip: String?,
    private val gameVersionName: String?
) {

    abstract fun getPrefix(): String

    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)

    abstract fun onIGGIdChanged(olderIGGId: String?, newIGGId: String)

    abstract fun onEventHubInit()

    /**
     * Flushes the stream whatever the mode is; with no stream it only logs.
     */
    protected fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    fun purgeBuffer() {
        stream?.purgeBuffer()
    }

    /**
     * Rejects a package with a null or empty event name or a null importance and logs an error.
     * Escalation is passed on unchecked, and the overload's Boolean result is dropped.
     */
    fun send(eventPackage: EventPackage) {
        if (eventPackage.event.name.isNullOrEmpty()) {
            LogUtils.e(TAG, "event name is null.")
            return
        }
        if (eventPackage.importance == null) {
            LogUtils.e(
                TAG,
                "event importance is null, Please predefined event or set event importance!"
            )
            return
        }
        send(
            eventPackage.event,
            eventPackage.escalation,
            eventPackage.importance
        )
    }

    open fun send(
        event: RawEvent,
        eventEscalation: IGGEventEscalation,
        importance: IGGEventImportance
    ): Boolean {
        LogUtils.d(TAG, "send:${event.name}")

        // Close mode drops every event before a packet is built, so no filter or trigger runs.
        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // The priority is the sum of the importance and escalation values.
        val packet = SingleEventPacket(
            provider.createEventPacketContext(),
            event,
            ip,
            importance.value + eventEscalation.value,
            gameVersionName
        )

        if (packet.isEventDiscard()) { return false }

        // Filters see the name before it is prefixed. In the game client "login" becomes
        // "game.login", while "game.login" stays as it is.
        if (!packet.event.name.startsWith(getPrefix()))
            packet.event.name =
                "${getPrefix()}${packet.event.name}"

        LogUtils.d(TAG, "write event: ${packet.stringify()}")
        stream?.write(packet)

        shouldFlush(packet)

        return true
    }

    /**
     * Flushes only when the trigger agrees and the mode is Normal. The stream is flushed before
     * the trigger's own flush, and the result tells whether both ran.
     */
    fun shouldFlush(packet: EventPacket) =
        if (triggerManager.shouldFlush(packet) && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            triggerManager.flush()
            true
        } else
            false

    // A packet is discarded as soon as any filter rejects it.
    private fun EventPacket.isEventDiscard() =
        run {
            // Stops at the first filter whose isAcceptable is false; a null or empty filter list
            // keeps the packet.
            var result = false
            filters?.forEach {
                result = !it.isAcceptable(this)
                if (result)
                    return@run true
            }
            return@run result
        }


    companion object {
        private const val TAG = "EventHubClient"

        internal const val PREFIX_SDK = "sdk."

        internal const val PREFIX_GAME = "game."
    }
}
