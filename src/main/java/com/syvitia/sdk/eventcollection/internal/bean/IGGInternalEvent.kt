package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

/**
 * SDK内部事件
 */
class IGGInternalEvent(name: String, value: JSONObject) : RawEvent(name, value)
