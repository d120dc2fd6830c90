/*
 * Renders an entry in a single StringBuilder pass, with any stack trace added as the following
 * lines.
 */
package com.syvitia.util.log.format;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line for a file: time, priority letter, tag, thread and message, then any stack trace.
 */
public class IGGLogDefaultFormat implements IGGLogFormat {

    /**
     * Indexed by priority so that the letter lines up with the android.util.Log levels: 2 gives V,
     * 5 gives W and 7 gives A. Indexes 0 and 1 have no level and show '?'.
     */
    private static final String PRIORITIES = "??VDIWEA";

    @Override
    public String toFormatMessage(IGGLogEntity logEntity) {
        int priority = logEntity.getPriority();
        // SimpleDateFormat keeps mutable state, so each call builds its own formatter instead of
        // sharing one. A priority outside the string, such as 9 or -1, prints '?' instead of
        // throwing.
        StringBuilder builder = new StringBuilder()
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(logEntity.getTime())))
                .append(' ').append(priority >= 0 && priority < PRIORITIES.length() ? PRIORITIES.charAt(priority) : '?')
                .append('/').append(logEntity.getTag())
                .append(" [").append(logEntity.getThreadName()).append("]: ")
                .append(logEntity.getMsg());
        if (logEntity.getThrowable() != null) {
            builder.append('\n').append(Log.getStackTraceString(logEntity.getThrowable()));
        }
        return builder.toString();
    }
}
