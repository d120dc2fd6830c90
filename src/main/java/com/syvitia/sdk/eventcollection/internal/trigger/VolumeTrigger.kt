/*
 * Count- and size-based trigger: shouldFlush adds each packet's count to a persisted running
 * total, then compares that total and the cache directory's size with the current limits or the
 * defaults. flush zeroes the total but leaves the files in place.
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

import java.io.File

/**
 * Uploads when the records written since the last upload reach maxRecordCount, or when the
 * stream's directory reaches maxCacheSize MB. The count is kept per client type.
 */
class VolumeTrigger(
    context: Context?,
    type: EventHubClientType,
    private val cacheDir: String,
    private val proxy: IGGEventCollectionCompatProxy,
    private val config: EventLimitConfig?,
    private val iggIdConfig: EventLimitWithIGGIDConfig?
) : IUploadingTrigger {
    private val storage = context?.let { LocalStorage(it, "event_collection_trigger.profile") }
    private val key = "record_count_" + type.name.lowercase()
    private var count = storage?.readLong(key) ?: 0L

    override fun shouldFlush(packet: EventPacket): Boolean {
        // The count grows here and not in flush, so every call changes state; the total is written
        // on every packet, so it survives a restart when a context was given.
        count += packet.count
        storage?.writeLong(key, count)
        val limit = currentLimit(proxy, config, iggIdConfig)
        val maxCount = limit?.takeIf { it.isMaxRecordCountValid }?.maxRecordCount
            ?: EventCollectionConfig.DEFAULT_RECORD_COUNT
        val maxSize = limit?.takeIf { it.isMaxCacheSizeValid }?.maxCacheSize
            ?: EventCollectionConfig.DEFAULT_CACHE_SIZE
        // With limits of 100 records and 5 MB, a total of 98 plus a packet of 3 gives 101 and
        // fires; the size limit is 5 * 1024 * 1024 = 5,242,880 bytes.
        return count >= maxCount || size(File(cacheDir)) >= maxSize * 1024L * 1024L
    }

    override fun flush() {
        count = 0
        storage?.writeLong(key, count)
    }

    private fun size(file: File): Long =
        file.listFiles()?.sumOf { if (it.isDirectory) size(it) else it.length() } ?: 0L
}
