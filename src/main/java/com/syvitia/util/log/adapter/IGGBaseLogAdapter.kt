/*
 * Base for log adapters: log() asks the optional filter whether an entity should be recorded and,
 * only if so, passes it to the subclass's logAfterFilter, which can call getLogMessage to run the
 * interceptors over the entity and then format it.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogDefaultFormat
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.util.log.interceptor.IGGLogInterceptor

abstract class IGGBaseLogAdapter (val logformat: IGGLogFormat = IGGLogDefaultFormat ()):IGGLogAdapter{
    /**
     * Starts with one access-key interceptor; interceptors run in list order before formatting.
     */
    protected val interceptors = mutableListOf<IGGLogInterceptor>(IGGAccessKeyLogInterceptor())

    protected var filter : IGGLogFilter?=null

    /**
     * 是否记录日志
     */
    protected fun isRecord (logEntity: IGGLogEntity):Boolean{
        // With no filter set, every entity is recorded.
        return this.filter?.onValid(logEntity)?:true
    }

    /**
     * 格式化并且拦截处理日志
     */
    protected fun getLogMessage (logEntity: IGGLogEntity):String{
        for (interceptor in interceptors) { interceptor.onIntercept(logEntity) }
        return logformat.toFormatMessage (logEntity)
    }

    override fun log(logEntity: IGGLogEntity) {
        if(!isRecord(logEntity)){
            return
        }
        logAfterFilter(logEntity)
    }

    abstract fun logAfterFilter(logEntity: IGGLogEntity)
}
