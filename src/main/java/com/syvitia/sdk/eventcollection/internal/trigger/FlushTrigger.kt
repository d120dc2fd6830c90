/*
 * Always asks for an upload, so a combined trigger that includes it uploads after every packet; it
 * keeps no state.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Uploads after every packet.
 */
class FlushTrigger : IUploadingTrigger {
    override fun shouldFlush(packet: EventPacket): Boolean = true

    override fun flush() {}
}
