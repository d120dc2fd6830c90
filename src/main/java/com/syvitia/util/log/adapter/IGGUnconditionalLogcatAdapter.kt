/*
 * Prints every entry with its own tag and priority. Unlike the other logcat adapters, it installs
 * no filter.
 */
package com.syvitia.util.log.adapter

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.format.IGGLogcatFormat

/**
 * Always writes to logcat; LogUtils uses it until init runs.
 */
class IGGUnconditionalLogcatAdapter(logcatFormat: IGGLogcatFormat) : IGGBaseLogAdapter(logcatFormat) {

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.priority, logEntity.tag, getLogMessage(logEntity))
    }
}
