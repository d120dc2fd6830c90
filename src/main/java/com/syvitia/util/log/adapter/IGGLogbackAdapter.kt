/*
 * Sends filtered log entities to logback, which writes only the formatted message and a newline to
 * a size-rolled file in logStorageDir. Construction stops the shared logger context, then builds
 * and starts the rolling policy, encoder and triggering policy before it starts the appender and
 * attaches it to the root logger. logAfterFilter maps each entity's level to a logback level.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.bean.IGGLogLevel
import com.syvitia.util.log.filter.IGGFlowLogFilter
import java.io.File
import org.slf4j.LoggerFactory

class IGGLogbackAdapter (val context: Context, val logStorageDir: String):IGGBaseLogAdapter() {

    private var logger : Logger?=null

    init {
        filter = IGGFlowLogFilter()
        try {
            val loggerContext =  LoggerFactory.getILoggerFactory() as LoggerContext
            // Stopping the context clears its current configuration, so only the appender added
            // below is attached to the root logger.
            loggerContext.stop()

            val logDir = File(logStorageDir)
            if (!logDir.exists()) {
                logDir.mkdir()
            }
            val fileAppender = RollingFileAppender<ILoggingEvent>()
            fileAppender.isAppend = true
            fileAppender.file = "$logStorageDir/log.0.txt"
            fileAppender.context = loggerContext
            val fixedWindowRollingPolicy = FixedWindowRollingPolicy()
            // When log.0.txt passes 2 MiB (1024 * 1024 * 2 = 2,097,152 bytes), it is compressed to
            // log.1.zip. The previous log.1.zip moves to log.2.zip, and the old log.2.zip is
            // deleted, because the window covers only indices 1 to 2.
            fixedWindowRollingPolicy.fileNamePattern = "$logStorageDir/log.%i.zip"
            fixedWindowRollingPolicy.minIndex = 1
            fixedWindowRollingPolicy.maxIndex = 2
            fixedWindowRollingPolicy.setParent(fileAppender)
            fixedWindowRollingPolicy.context = loggerContext
            fixedWindowRollingPolicy.start()
            fileAppender.rollingPolicy = fixedWindowRollingPolicy
            val layoutEncoder = PatternLayoutEncoder()
            layoutEncoder.pattern = "%msg%n"
            layoutEncoder.context = loggerContext
            layoutEncoder.start()
            fileAppender.encoder = layoutEncoder
            val sizeBasedTriggeringPolicy =  SizeBasedTriggeringPolicy<ILoggingEvent>()
            sizeBasedTriggeringPolicy.setMaxFileSize(FileSize(1024L * 1024 * 2))
            sizeBasedTriggeringPolicy.context = loggerContext;
            sizeBasedTriggeringPolicy.start()
            fileAppender.triggeringPolicy = sizeBasedTriggeringPolicy;
            fileAppender.start()
            // If any earlier setup step throws, logger stays null and every later logging call is
            // skipped.
            logger= LoggerFactory.getLogger("ROOT") as Logger
            logger?.level= Level.ALL
            logger?.addAppender(fileAppender)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        // When logger is null, the safe call does not evaluate its argument, so neither the
        // interceptors nor the formatting run.
        if (IGGLogLevel.BASIC == logEntity.logLevel) {
            logger?.debug(getLogMessage(logEntity))
        } else if (IGGLogLevel.IMPORTANT == logEntity.logLevel) {
            logger?.warn(getLogMessage(logEntity))
        } else if (IGGLogLevel.CRUCIAL == logEntity.logLevel) {
            logger?.error(getLogMessage(logEntity))
        } else {
            logger?.info(getLogMessage(logEntity))
        }
    }
}
