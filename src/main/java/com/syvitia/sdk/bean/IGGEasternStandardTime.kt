/*
 * Holds one instant in three matching forms: epoch seconds, a Date, and text rendered as
 * yyyy-MM-dd HH:mm:ss, all read and written at the GMT-5:00 offset. A new instance has every field
 * null. One of the init methods fills all three together, either from a seconds value or by
 * parsing a string, and the getters only read them back. Both string paths re-render the text with
 * the seconds formatter, so input without seconds comes back with ":00" added.
 */
package com.syvitia.sdk.bean

import com.syvitia.util.LogUtils

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 支持东5区时间
 */
class IGGEasternStandardTime : Serializable {

    /**
     * All three stay null until an init call succeeds; a failed parse leaves whatever values were
     * there before.
     */
    private var timestamp: Long? = null
    private var dateValue: Date? = null
    private var stringValue: String? = null

    companion object {
        var TAG = "IGGEasternStandardTime"
            private set

        var FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
            private set
        var FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
            private set
        /**
         * Both formatters are shared by every instance through the companion object. The init
         * block below gives them the GMT-5:00 zone, so their output does not follow the device's
         * default zone.
         */
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)

        init {
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }


    fun getTimestamp(): Long? {
        return timestamp
    }

    fun getDateValue(): Date? {
        return dateValue
    }

    fun getStringValue(): String? {
        return stringValue
    }

    /**
     * 根据秒级时间戳初始化 IGGEasternStandardTime, 字持化默认为yyyy-MM-dd HH:mm:ss
     */
    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // The input is in seconds while Date takes milliseconds, so 90 becomes 90000 ms.
        dateValue = Date(timestamp * 1000L)
        stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue)
    }

    /**
     * 根据时间东5区字符串格式, 初始化
     *
     * @param dateStr 时间字符串, 格式必须为 yyyy-MM-dd HH:mm:ss or yyyy-MM-dd HH:mm
     */
    fun initFromString(dateStr: String) {
        // 验证参数格式
        val date = generatorDate(dateStr)

        // When neither pattern matches, generatorDate has already logged and returned null, so the
        // object keeps its prior state.
        if (date != null) {
            this.timestamp = getTimestampOfSecond(date)
            this.dateValue = date
            this.stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue)
        }
    }

    /**
     * 根据时间东5区字符串格式, 初始化
     * @param dateStr 时间字符串
     * @param dateFormatStr 时间字符串格式
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        // An invalid pattern string fails when the formatter is built and lands in the generic
        // catch. A string that doesn't match the pattern lands in the ParseException catch. Either
        // way the fields are left unchanged.
        try {
            // Read at the same five-hours-behind offset as the shared formatters.
            val date = SimpleDateFormat(dateFormatStr, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT-5:00") }.parse(dateStr)
            this.timestamp = getTimestampOfSecond(date)
            this.dateValue = date
            this.stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue)

        } catch (e: ParseException) {
            LogUtils.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "Please checking $dateFormatStr is valid.", e)
        }
    }

    override fun toString(): String {
        return "IGGEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

    /**
     * 生成时间
     */
    private fun generatorDate(dateStr: String): Date? {
        try {
            // The longer pattern is tried first; a string with only hours and minutes fails it and
            // falls through to the shorter pattern.
            return DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                return DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e)
                return null
            }
        }
    }

    /**
     * 获得秒级时间戳
     * @return 时间戳
     */
    private fun getTimestampOfSecond(date: Date?): Long {
        // Integer division drops the milliseconds, so 1500 ms gives 1. Every caller in this class
        // passes a non-null date.
        return date!!.time / 1000L
    }
}
