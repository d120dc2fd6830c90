/*
 * Static logging front end: every level method builds an IGGLogEntity, and log passes a copy of it
 * to each registered adapter in turn. Before init is called, the only adapter writes to logcat
 * unconditionally; init replaces that list with four adapters for QA output, logcat, a log file
 * and a logback store under PathModule's log directory. The helpers near the end fix one tag per
 * subject, and the debug flag is only stored.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogbackAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogUtils {

    public static final String MODULE_APPCONF = "AppConf";

    public static final String FOLW_INIT_IGGSDK = "Init IGGSDK";
    public static final String FOLW_PAYMENT = "Payment";
    public static final String FOLW_LOGIN = "Login";

    private static boolean sIsDebugMode = false;

    /**
     * Reassigned by the static block and by init; the list that init installs no longer holds the
     * unconditional logcat adapter, and each init call builds a new list, so adapters are never
     * doubled.
     */
    private static List<IGGLogAdapter> sLogBridges = new ArrayList<IGGLogAdapter>();

    static {
        sLogBridges = new ArrayList<IGGLogAdapter>();
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));
    }

    public static void init(Context context) {
        // Copy-on-write, so a thread logging meanwhile iterates a snapshot.
        sLogBridges = new CopyOnWriteArrayList<IGGLogAdapter>();
        sLogBridges.add(new IGGQALogAdapter(new IGGQALogFormat()));
        sLogBridges.add(new IGGLogcatAdapter(context, new IGGLogcatFormat()));
        sLogBridges.add(new IGGFileLogAdapter(context));
        sLogBridges.add(new IGGLogbackAdapter(context, PathModule.getInstance().getLogStrogeDir()));
    }

    public static void v(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.VERBOSE, null));
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, null));
    }

    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.WARN, tr));
    }

    public static void e(String tag, IGGException exception) {
        if (exception != null) {
            // Logs only a real error: a null exception, or one whose isNone() is true, writes
            // nothing.
            if (!exception.isNone()) {
                e(tag, "occurs IGGException:" + exception.toString(), null);
            }
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, tr));
    }

    /**
     * An adapter that throws is skipped silently so the rest still receive the entry.
     * Package visible for IGGBusinessFlowLogger, whose entries carry a log level.
     */
    static void log(IGGLogEntity logEntity) {
        for (IGGLogAdapter bridge : sLogBridges) {
            try {
                // Each adapter gets its own clone, so an adapter that changes the entry cannot
                // affect what the next adapter receives.
                bridge.log(logEntity.clone());
            } catch (Exception e) {
            }
        }
    }

    public static void logFlow(String module, String msg) {
        // msg is passed as an argument, not as a format string, so any % in it is printed as is.
        i("_Flow_", String.format("[%s] %s", module, msg));
    }

    public static void logHTTP(String msg) {
        i("_HTTP_", msg);
    }

    public static void logPay(String msg) {
        i("_PAY_", msg);
    }

    public static void logAccount(String msg) {
        i("_ACCOUNT_", msg);
    }

    public static void setDebugMode(boolean isDebugMode) {
        // The flag is only stored here and returned by isDebugMode; nothing else in this class
        // reads it.
        sIsDebugMode = isDebugMode;
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }
}
