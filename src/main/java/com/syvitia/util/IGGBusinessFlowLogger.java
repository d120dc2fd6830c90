/*
 * Wraps a module name and a message into one IGGLogEntity under a shared tag and hands it to
 * LogUtils.log.
 */
package com.syvitia.util;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.bean.IGGLogLevel;

/**
 * Business-flow entries: like LogUtils.logFlow, but with a log level, which the logback file
 * keeps as its own level.
 */
public class IGGBusinessFlowLogger {

    private static final String TAG = "_Flow_";

    public static void logi(String module, String msg) {
        log(module, msg, Log.INFO, IGGLogLevel.BASIC);
    }

    public static void logw(String module, String msg) {
        log(module, msg, Log.WARN, IGGLogLevel.IMPORTANT);
    }

    private static void log(String module, String msg, int priority, IGGLogLevel level) {
        // The message is a format argument, not the pattern, so a % in msg prints as is. No
        // throwable is attached.
        IGGLogEntity entity = new IGGLogEntity(TAG, String.format("[%s] %s", module, msg), priority, null);
        entity.setLogLevel(level);
        LogUtils.log(entity);
    }
}
