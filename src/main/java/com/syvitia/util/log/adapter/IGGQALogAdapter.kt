/*
 * Prints QA-formatted entries to logcat under one fixed tag instead of each entry's own tag.
 */
package com.syvitia.util.log.adapter

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGQALogFormat

/**
 * Logcat for QA on any build, under the tag IGGSDK_QA. It is off until switched on with
 * `adb shell setprop log.tag.IGGSDK_QA DEBUG`.
 */
class IGGQALogAdapter(qaLogFormat: IGGQALogFormat) : IGGBaseLogAdapter(qaLogFormat) {

    init {
        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                // Checked for each entry, so a setprop change applies without restarting the app.
                return Log.isLoggable(QA_TAG, Log.DEBUG)
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // The entry's priority is kept; only the tag is replaced.
        Log.println(logEntity.priority, QA_TAG, getLogMessage(logEntity))
    }

    companion object {
        const val QA_TAG = "IGGSDK_QA"
    }
}
