/*
 * Decides which limits apply to event packets: when the current id is in the id-list config, that
 * config fully replaces the type's config, and all filters and triggers read their limits through
 * currentLimit.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

interface EventFilter {
    fun isAcceptable(packet: EventPacket): Boolean
}

/**
 * The limits that apply now: the VIP ones when the current IGG id is listed, else the type's.
 */
internal fun currentLimit(
    proxy: IGGEventCollectionCompatProxy,
    config: EventLimitConfig?,
    iggIdConfig: EventLimitWithIGGIDConfig?
): EventLimitConfig? {
    val iggId = proxy.getIGGID()
    // A null id, or a null or empty id list, never matches and falls back to the type's config,
    // which may itself be null.
    if (iggId != null && iggIdConfig?.IGGIDs?.contains(iggId) == true) {
        return iggIdConfig
    }
    return config
}
