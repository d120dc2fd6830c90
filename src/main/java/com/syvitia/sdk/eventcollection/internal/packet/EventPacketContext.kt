/*
 * Builds a packet's context JSON from the given ids, a fixed platform and an SDK version read on
 * each call.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.util.VersionUtil

import org.json.JSONObject

/**
 * Who and where a packet comes from: the "context" of a record.
 */
class EventPacketContext(private val iggId: String?, private val gameId: String?) {
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        // JSONObject.put with a null value leaves the key out, so a missing id is absent from the
        // output.
        json.put("igg_id", iggId)
        json.put("game_id", gameId)
        json.put("platform", "android")
        json.put("sdk_version", VersionUtil.getIGGSDKVersion())
        return json
    }
}
