package com.syvitia.sdk.service.network.http.request;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

/**
 * Per-request settings: timeouts, retry, and the connection's cache and in/out flags.
 */
public class HTTPRequestConfig {
    private boolean shouldRetry = true;
    private int connectTimeOut = HTTPClientImpl.CONNECTION_TIMEOUT_DEFAULT;
    private int readTimeOut = HTTPClientImpl.SO_TIMEOUT_DEFAULT;
    private boolean useCaches = false;
    private boolean doOutput = true;
    private boolean doInput = true;

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public HTTPRequestConfig setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
        return this;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public HTTPRequestConfig setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public HTTPRequestConfig setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }
}
