/*
 * Produces an sdk.device internal event at most once per 24 hours, tracking the last send time in
 * the device_event_info.profile storage under its own key. generate fills event only when the
 * stored timestamp is more than a day old, and update records the current time. A caller reads
 * event, sends it with the exposed escalation and importance, then calls update; without update,
 * every generate call keeps producing an event.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * 设备信息事件
 * 一天一次
 */
class DailyDeviceEvent(context: Context) : AbstractDeviceEvent(context) {
    companion object {
        private val TAG = "DailyDeviceEvent"
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp"

    }
    private val deviceEventProfile: LocalStorage
    var event: IGGInternalEvent? = null

    val escalation = IGGEventEscalation.LEVEL_2
    val importance = IGGEventImportance.CRUCIAL

    init {
        val fundamental = IGGSDKFundamental.sharedInstance()
        val context = fundamental.application as Context
        deviceEventProfile = LocalStorage(context, "device_event_info.profile")
    }

    //检查是否满足事件条件
    private fun shouldGenerate(json: JSONObject): Boolean {
        val lastTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val now = System.currentTimeMillis()

        // 超过一天就生成设备事件
        return now - lastTimestamp > 24 * 60 * 60 * 1000
    }

    fun generate() {
        LogUtils.i(TAG, "generate sdk.device")

        val json = value()

        // When the event is not due, event keeps whatever it already held.
        if (shouldGenerate(json)) {
            event = IGGInternalEvent("sdk.device", json)
        }
    }

    fun update() {
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
    }
}
