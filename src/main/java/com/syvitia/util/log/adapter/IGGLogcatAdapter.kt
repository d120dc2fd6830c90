/*
 * Formats entries with an IGGLogcatFormat and prints them with their own tag and priority.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.syvitia.util.LogUtils
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogcatFormat

/**
 * Writes to logcat only for a debuggable app or when LogUtils is in debug mode.
 */
class IGGLogcatAdapter(context: Context, logcatFormat: IGGLogcatFormat) : IGGBaseLogAdapter(logcatFormat) {

    /**
     * Read once from the manifest flag when the adapter is built.
     */
    private val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    init {
        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                // isDebugMode is checked for each entry, so toggling it takes effect on the next
                // log call.
                return debuggable || LogUtils.isDebugMode()
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.priority, logEntity.tag, getLogMessage(logEntity))
    }
}
