/*
 * Time-based trigger: shouldFlush only compares the current time with the last flush, and flush
 * records a new time. The time is kept in a profile shared with VolumeTrigger, under a separate
 * key for each client type.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.filter.currentLimit
import com.syvitia.util.LocalStorage

/**
 * Uploads when sendInterval seconds have passed since the last upload. The time is kept per
 * client type.
 */
class FlushingCycleTrigger(
    context: Context?,
    type: EventHubClientType,
    private val proxy: IGGEventCollectionCompatProxy,
    private val config: EventLimitConfig?,
    private val iggIdConfig: EventLimitWithIGGIDConfig?
) : IUploadingTrigger {
    private val storage = context?.let { LocalStorage(it, "event_collection_trigger.profile") }
    private val key = "last_flush_" + type.name.lowercase()
    /**
     * Without a context nothing is stored and the time starts at 0, so the first packet asks for
     * an upload.
     */
    private var lastFlush = storage?.readLong(key) ?: 0L

    override fun shouldFlush(packet: EventPacket): Boolean {
        val interval = currentLimit(proxy, config, iggIdConfig)?.takeIf { it.isSendIntervalValid }?.sendInterval
            ?: EventCollectionConfig.DEFAULT_SEND_INTERVAL
        // 1000L keeps the product in Long; with a 60 s interval and a last flush at 1,000,000 ms,
        // a packet at 1,059,999 waits and one at 1,060,000 fires.
        return System.currentTimeMillis() - lastFlush >= interval * 1000L
    }

    override fun flush() {
        lastFlush = System.currentTimeMillis()
        storage?.writeLong(key, lastFlush)
    }
}
