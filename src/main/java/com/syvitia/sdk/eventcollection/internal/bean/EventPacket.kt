/*
 * Turns one raw event, its context and the app version into a JSON string for upload. stringify
 * builds a top-level object with a fixed "v1" version, an "event" object, the context's own JSON
 * and an "app" object. Subclasses supply length and count.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

abstract class EventPacket(
        val context: EventPacketContext,
        event: RawEvent,
        ip: String?,
        level: Int,
        gameVersionName: String?
) {
    val event = event
    val ip = ip
    val level = level
    val gameVersionName = gameVersionName
    abstract val length:Int
    abstract val count:Int

    public fun stringify(): String {
        val packetJson = JSONObject()
        packetJson.put("version", "v1")
        packetJson.put("event", createEventJsonObject())
        packetJson.put("context", context.toJsonObject())
        packetJson.put("app", createAppJsonObject())
        return packetJson.toString()
    }

    private fun createAppJsonObject(): JSONObject {
        val json = JSONObject()
        // org.json drops the key when the value is null, so a null gameVersionName leaves "app"
        // empty.
        json.put("version", gameVersionName)
        return json
    }

    private fun createEventJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("name", event.name)
        json.put("level", level)
        // Event time in seconds with millisecond precision
        json.put("time", BigDecimal((event.time/1000.0).toString()).setScale(3, RoundingMode.HALF_UP).toPlainString())
        // A null ip likewise leaves out the "ip" key.
        json.put("ip", ip)
        json.put("value", event.value)
        return json
    }
}
