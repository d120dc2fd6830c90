/*
 * Filters packets by level against a bit mask in the current limits, and accepts everything when
 * there are no limits.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Accepts a packet whose level has its bit set in the levels mask (level 1 is bit 0).
 */
class EventLevelFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val config: EventLimitConfig?,
    private val iggIdConfig: EventLimitWithIGGIDConfig?
) : EventFilter {
    override fun isAcceptable(packet: EventPacket): Boolean {
        val limit = currentLimit(proxy, config, iggIdConfig) ?: return true
        if (!limit.isEventLevelValid || packet.level < 1) {
            return true
        }
        // Named infix calls bind tighter than ==, so this tests bit level-1: mask 5 (101) passes
        // levels 1 and 3, and rejects level 2 because 5 shr 1 is 2 and 2 and 1 is 0.
        return (limit.eventLevel shr (packet.level - 1)) and 1 == 1
    }
}
