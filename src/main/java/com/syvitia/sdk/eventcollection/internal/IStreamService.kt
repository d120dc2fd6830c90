/*
 * Three operations on a packet stream: write one packet, flush, and purge the buffer.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Where packets are written and uploaded.
 */
interface IStreamService {
    fun flush()

    fun purgeBuffer()

    fun write(packet: EventPacket)
}
