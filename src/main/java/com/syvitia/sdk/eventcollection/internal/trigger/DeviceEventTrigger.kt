/*
 * Asks for an upload only when the packet's event name equals sdk.device; it keeps no state, so
 * flush does nothing.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Uploads right after the device event.
 */
class DeviceEventTrigger : IUploadingTrigger {
    override fun shouldFlush(packet: EventPacket): Boolean = packet.event.name == DEVICE_EVENT

    override fun flush() {}

    companion object {
        const val DEVICE_EVENT = "sdk.device"
    }
}
