/*
 * Several kinds share one code, so getCode cannot tell them apart: for example,
 * INVALID_REQUEST_URL and REQUEST_METHOD_UNSUPPORT both give 3000. Compare the constants
 * themselves to distinguish the kinds.
 */
package com.syvitia.sdk.service.network.http;

/**
 * Why a request failed; the code is the transport error code that the request layer reports
 * (3000: the request could not be made, 4000: the connection or the transfer failed).
 */
public enum HTTPExceptionCode {
    INVALID_REQUEST_URL(3000),
    CREATE_REQUEST_FAIL(4000),
    REQUEST_METHOD_UNSUPPORT(3000),
    REQUEST_THROW_EXCEPTION_FAIL(4000),
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(3000);

    private final int code;

    HTTPExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
