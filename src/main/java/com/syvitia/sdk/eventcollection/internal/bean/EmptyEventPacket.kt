/*
 * Overrides length and count to 0, so any check that sums them sees no data from this packet.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

import org.json.JSONObject

/**
 * A packet with no event, so that the triggers can decide at init whether to flush what is
 * buffered.
 */
class EmptyEventPacket : EventPacket(EventPacketContext(null, null), RawEvent("", JSONObject()), null, 0, null) {
    override val length: Int = 0
    override val count: Int = 0
}
