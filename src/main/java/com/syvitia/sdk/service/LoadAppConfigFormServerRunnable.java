/*
 * Loads the app config by racing a single GET request against a timer; whichever finishes first
 * reports to the listener, and the other is ignored. The caller constructs the object with a
 * service and URL and then calls start(listener). run() is the timeout path and
 * onHeadersRequestFinished is the response path, and both go through the synchronized stop(),
 * which returns the earlier cancel state. A reply counts as a success only if it has headers, a
 * non-empty body, an "X-IGG" header and a body that IGGAppConfData.create accepts; otherwise it
 * fails with code 100201, 100202 or -1.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

public class LoadAppConfigFormServerRunnable implements IService.HeadersRequestListener, Runnable {

    private static String TAG = "LoadAppConfigFormServerRunnable";

    /**
     * Exception code used when the timer wins the race.
     */
    private static final String TIME_OUT_ERROR = "-1";
    // Defaults
    private static final int DELAY_TIME = 5000;
    /**
     * Passed to the request as its single timeout value.
     */
    private static final int SO_TIME_OUT = 5000;


    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(IGGAppConfData data);

        void onAppConfigLoadFail(IGGException ex);
    }

    private IService service;
    private String serviceLink;
    private AppConfigLoadFromServerListener listener;
    /**
     * Handle to the in-flight request; stop() cancels it and sets it to null.
     */
    private HTTPCall httpCall;

    private TimerModule timerTask;
    /**
     * Set by the first call to stop() and never cleared, so each instance reports at most once.
     */
    private boolean isCancel;

    /**
     * Timeout path. stop() tells whether the response already finished the task, so only the
     * first of the two reports.
     */
    @Override
    public void run() {
        if (stop()) {
            return;
        }
        LogUtils.i(TAG, "Time out, cancel task.");
        listener.onAppConfigLoadFail(IGGException.exception(TIME_OUT_ERROR));
        // Also stops the timer module once the timeout has been reported.
        timerTask.cancelTask();
    }

    public LoadAppConfigFormServerRunnable(IService service, String serviceLink) {
        this.service = service;
        this.serviceLink = serviceLink;

        timerTask = Factory.timerFactory().createTimerModule();
    }

    void start(AppConfigLoadFromServerListener listener) {
        // The listener is stored before the timer or the request can fire, because both paths call
        // it.
        this.listener = listener;

        timerTask.schedule(this, DELAY_TIME);
        // Request without retry; the timer above enforces the overall timeout.
        httpCall = this.service.getRequestWithourRetry(this.serviceLink, null, SO_TIME_OUT, new IGGDefaultRequestHeaders(),
                this);
    }

    /**
     * Idempotent: after the first call, httpCall is null and only the flag is set again. Cancel
     * errors are logged, not thrown. Returns whether the task was already stopped.
     */
    synchronized boolean stop() {
        boolean stopped = isCancel;
        isCancel = true;
        if (this.httpCall != null) {
            try {
                this.httpCall.cancel(true);
            } catch (Exception e) {
                LogUtils.e(TAG, "httpCall cancel error!", e);
            }
            this.httpCall = null;
        }
        return stopped;
    }

    @Override
    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers,
                                         String response) {
        // Cancelling the timer first keeps the timeout from firing later; if run() is already
        // running, stop() still lets only one path report.
        timerTask.cancelTask();
        if (!stop()) {

            LogUtils.i(TAG, "ex:" + exception.toString());
            if (headers != null) {
                LogUtils.i(TAG, "headers:" + headers.toString());
            }
            LogUtils.i(TAG, "response:" + response);

            if (exception.isOccurred()) {
                listener.onAppConfigLoadFail(exception);
            } else if (isResponseCorrectly(headers, response)) {
                IGGAppConfData data = IGGAppConfData.create(headers, response);
                if (data != null) {
                    listener.onAppConfigLoadSuccess(data);
                } else {
                    LogUtils.e(TAG, "appconf 数据格式异常");
                    // Headers and body passed the check, but the body could not be turned into
                    // config data.
                    exception = IGGException.exception("100202");
                    listener.onAppConfigLoadFail(exception);
                }
            } else {
                LogUtils.e(TAG, "appconf header 数据格式异常");
                // The reply had no headers, an empty body or no "X-IGG" header.
                exception = IGGException.exception("100201");
                listener.onAppConfigLoadFail(exception);
            }
        } else {
            LogUtils.i("AppConf", "response,but task is canceled.");
        }
    }

    /**
     * For example, with headers present and body "{}" but no "X-IGG" key, this returns false and
     * the load fails with 100201.
     */
    private boolean isResponseCorrectly(Map<String, List<String>> headers, String response) {

        if (headers == null) {
            return false;
        } else if (TextUtils.isEmpty(response)) {
            return false;
        } else if (headers.get("X-IGG") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Schedules and cancels the timeout task.
     */
    public interface TimerModule {
        void schedule(Runnable task, int delay);

        void cancelTask();
    }

}
