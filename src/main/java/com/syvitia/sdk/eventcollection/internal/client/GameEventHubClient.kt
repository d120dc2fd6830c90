/*
 * Game-side hub client that prefixes event names with "game." and does nothing on IGG id changes.
 * A game id change flushes the stream directly and bypasses the upload trigger. At start-up it
 * only asks the trigger, using an empty packet, whether a flush is due.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

internal class GameEventHubClient(
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?
) : EventHubClient(
    mode,
    stream,
    triggerManager,
    filters,
    provider,
    ip,
    gameVersionName
) {
    override fun getPrefix(): String =PREFIX_GAME

     override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
            LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
         // Calls flush rather than shouldFlush, so the stream is flushed in any mode and the
         // trigger is not told.
         flush()
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        shouldFlush(EmptyEventPacket())
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {

    }

    companion object {
        private const val TAG = "GameEventHubClient"
    }
}
