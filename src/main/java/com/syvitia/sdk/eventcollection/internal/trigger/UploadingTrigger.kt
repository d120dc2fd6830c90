/*
 * Combines triggers in the order they were added; flush is forwarded to all of them, so they all
 * reset together.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Fires when any of its triggers fires; each of them sees every packet.
 */
class UploadingTrigger : IUploadingTrigger {
    private val triggers = ArrayList<IUploadingTrigger>()

    fun addTrigger(trigger: IUploadingTrigger) {
        triggers.add(trigger)
    }

    override fun shouldFlush(packet: EventPacket): Boolean =
        triggers.map { it.shouldFlush(packet) }.any { it }

    override fun flush() {
        triggers.forEach { it.flush() }
    }
}
