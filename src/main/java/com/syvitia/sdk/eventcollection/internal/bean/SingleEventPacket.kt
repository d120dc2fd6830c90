/*
 * A packet that always carries exactly one event.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * A packet of one event; its length is the size of its record in bytes.
 */
class SingleEventPacket(
    context: EventPacketContext,
    event: RawEvent,
    ip: String?,
    level: Int,
    gameVersionName: String?
) : EventPacket(context, event, ip, level, gameVersionName) {
    /**
     * Recomputed on every read; Kotlin's toByteArray uses UTF-8, so a two-byte character such as é
     * counts as 2.
     */
    override val length: Int
        get() = stringify().toByteArray().size
    override val count: Int = 1
}
