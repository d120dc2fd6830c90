/*
 * An event's time is stamped once, when the object is built, not when the event is sent; name can
 * be reassigned later.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * An event as pushed: its name, its value and the time it was created (ms).
 */
open class RawEvent(var name: String, val value: JSONObject) {
    val time: Long = System.currentTimeMillis()
}
