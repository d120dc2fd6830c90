/*
 * Drops packets whose event name exactly matches an entry in the current limits' discard list.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Rejects a packet whose event name is listed as discarded.
 */
class EventNameFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val config: EventLimitConfig?,
    private val iggIdConfig: EventLimitWithIGGIDConfig?
) : EventFilter {
    override fun isAcceptable(packet: EventPacket): Boolean {
        // No limits, or limits without a list, accept everything; when the id-list config applies,
        // only its list counts, never the type's.
        val discarded = currentLimit(proxy, config, iggIdConfig)?.eventNameFilters ?: return true
        return !discarded.contains(packet.event.name)
    }
}
