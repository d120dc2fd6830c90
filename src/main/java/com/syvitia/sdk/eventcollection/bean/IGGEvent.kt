package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent

import org.json.JSONObject

/**
 * 游戏事件
 */
class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value)
