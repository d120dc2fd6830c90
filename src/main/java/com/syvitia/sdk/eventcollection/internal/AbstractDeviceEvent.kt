/*
 * Base for device events. value() gathers the device, system, app and SDK fields into a new
 * JSONObject on every call, so the result reflects the current language, time zone and app
 * version. getDeviceInfoMD5 lets subclasses hash such a JSON to tell whether anything has changed.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.os.Build

import com.syvitia.util.DeviceUtil
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil

import org.json.JSONObject

/**
 * 设备信息：设备、系统、应用与SDK的信息，以及用于判断其是否变化的MD5
 */
abstract class AbstractDeviceEvent(private val context: Context) {
    fun value(): JSONObject {
        val json = JSONObject()
        json.put("brand", Build.BRAND)
        json.put("model", Build.MODEL)
        json.put("manufacturer", Build.MANUFACTURER)
        json.put("os", "android")
        json.put("os_version", Build.VERSION.RELEASE)
        json.put("api_level", Build.VERSION.SDK_INT)
        json.put("display", DeviceUtil.getDeviceDisplay(context))
        json.put("language", DeviceUtil.getLanguage(context))
        json.put("country", DeviceUtil.getCountryCode(context))
        json.put("timezone_offset", DeviceUtil.getTimeZoneOffset())
        json.put("app_package", DeviceUtil.getAppPackageName(context))
        json.put("app_version", DeviceUtil.getAppVersionName(context))
        json.put("app_version_code", DeviceUtil.getAppVersionCode(context))
        json.put("sdk_version", VersionUtil.getIGGSDKVersion())
        return json
    }

    /**
     * The hash covers the exact text of the JSON, so adding, renaming or reformatting any field
     * changes it for every device.
     */
    protected fun getDeviceInfoMD5(json: JSONObject): String = MD5().getMD5ofStr(json.toString())
}
