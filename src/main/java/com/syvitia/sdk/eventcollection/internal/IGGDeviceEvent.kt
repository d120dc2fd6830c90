/*
 * Sends the sdk.device internal event through IGGInternalEventCollection with LEVEL_2 escalation
 * and CRUCIAL importance. A send happens either when sendByCondition finds a reason or
 * unconditionally when the game ID or IGG ID changes. State lives in the device_event_info.profile
 * storage: a first-send flag, the last send time and the last sent digest. send writes the digest
 * and time before pushing, so a push that is later dropped for lack of a client still counts as
 * sent.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.text.TextUtils

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * 设备信息事件
 * 有5种触发机制
 * 1、第一次收集
 * 2、设备数据发生改变，与上次发送的数据不一致
 * 3、IGGID变更
 * 4、GameID变更
 * 5、一天一次
 */
class IGGDeviceEvent private constructor(context: Context) : AbstractDeviceEvent(context) {
    companion object {
        private val TAG = "IGGDeviceEvent"
        private val IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info"
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp"
        private val DEVICE_EVENT_INFO_MD5 = "device_event_info_md5"

        private var instance: IGGDeviceEvent? = null

        @Synchronized
        fun sharedInstance(context: Context): IGGDeviceEvent {
            if (instance == null) {
                instance = IGGDeviceEvent(context)
            }
            return instance!!
        }
    }
    private val deviceEventProfile: LocalStorage

    init {
        val fundamental = IGGSDKFundamental.sharedInstance()
        val context = fundamental.application as Context
        deviceEventProfile = LocalStorage(context, "device_event_info.profile")
    }

    fun sendByCondition() {
        LogUtils.i(TAG, "sendByCondition")

        val json = value()

        if (isCanSend(json)) {
            send(json)
        }
    }

    fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        // Both ID arguments are ignored; a change always sends without checking the conditions.
        val json = value()
        send(json)
    }

    fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        val json = value()
        send(json)
    }

    //检查是否满足事件条件
    private fun isCanSend(json: JSONObject): Boolean {
        // 是否是第一次发送设备信息
        val isNotFirstSend = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO)
        // The checks run in order: first send, then more than a day since the last send, then a
        // changed digest. The flag is written here, before send runs, so this branch returns true
        // only once.
        if (!isNotFirstSend) {
            deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true)

            //第一次收集，生成事件
            return !isNotFirstSend
        }

        // 上次发送时间满足条件，生成事件
        val lastTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP)
        val now = System.currentTimeMillis()
        // Example: last send at 10:00 yesterday and now 11:00 today gives 25 hours, which is over
        // 86,400,000 ms, so this returns true without comparing digests.
        if (now - lastTimestamp > 24 * 60 * 60 * 1000) {
            return true
        }

        // 上次发送的数据和这次发送的不一致， 生成事件
        val md5 = getDeviceInfoMD5(json)
        val lastMd5 = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5)
        if (!TextUtils.equals(md5, lastMd5)) {
            return true
        }
        return false
    }

    private fun send(json: JSONObject) {
        LogUtils.i(TAG, "send sdk.device")

        val md5 = getDeviceInfoMD5(json)
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, md5)
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis())

        IGGInternalEventCollection.sharedInstance().push(IGGInternalEvent("sdk.device", json),
            IGGEventEscalation.LEVEL_2,
            IGGEventImportance.CRUCIAL)
    }
}
