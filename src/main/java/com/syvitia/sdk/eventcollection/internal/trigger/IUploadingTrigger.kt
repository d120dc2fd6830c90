/*
 * Every trigger must be asked exactly once per packet, because VolumeTrigger counts on each call;
 * flush resets a trigger's state.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides after each packet whether the buffer is uploaded; flush is called after an upload.
 */
interface IUploadingTrigger {
    fun shouldFlush(packet: EventPacket): Boolean

    fun flush()
}
