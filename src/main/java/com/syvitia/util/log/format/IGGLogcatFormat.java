package com.syvitia.util.log.format;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * The message and any stack trace; logcat adds the time, priority and tag itself.
 */
public class IGGLogcatFormat implements IGGLogFormat {

    @Override
    public String toFormatMessage(IGGLogEntity logEntity) {
        // String.valueOf turns a null message into "null" instead of throwing. The concatenation
        // below does the same, so both branches print a null message alike.
        if (logEntity.getThrowable() == null) {
            return String.valueOf(logEntity.getMsg());
        }
        return logEntity.getMsg() + "\n" + Log.getStackTraceString(logEntity.getThrowable());
    }
}
