/*
 * run stores what the runnable's httpRequest returns, and getResult gives null until then. The
 * field is volatile so that another thread sees the stored result.
 */
package com.syvitia.sdk.service.network.http;

/**
 * Runs one request (with its retry) and keeps the result.
 */
public class HTTPTask {

    static abstract class TaksRunnable {
        abstract HTTPClientImpl.RequestResult httpRequest();
    }

    private final TaksRunnable runnable;
    private volatile HTTPClientImpl.RequestResult result;

    HTTPTask(TaksRunnable runnable) {
        this.runnable = runnable;
    }

    public void run() {
        result = runnable.httpRequest();
    }

    HTTPClientImpl.RequestResult getResult() {
        return result;
    }
}
