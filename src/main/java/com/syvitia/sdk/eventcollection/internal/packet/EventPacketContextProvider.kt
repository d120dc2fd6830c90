/*
 * Makes a fresh context for each packet from the proxy's current ids, so a change of user or game
 * shows only in later packets.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * Takes the ids from the proxy when each packet is made.
 */
class EventPacketContextProvider(private val proxy: IGGEventCollectionCompatProxy) {
    fun createEventPacketContext(): EventPacketContext =
        EventPacketContext(proxy.getIGGID(), proxy.getGameId())
}
