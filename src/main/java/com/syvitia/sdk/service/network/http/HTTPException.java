/*
 * Carries the failure kind as an HTTPExceptionCode together with either a message or the causing
 * exception. throwable is null in the message form and equals getCause in the wrapped form.
 */
package com.syvitia.sdk.service.network.http;

public class HTTPException extends Exception {

    private final HTTPExceptionCode error;
    private final Throwable throwable;

    public HTTPException(HTTPExceptionCode error, String message) {
        super(message);
        this.error = error;
        this.throwable = null;
    }

    public HTTPException(HTTPExceptionCode error, Exception exception) {
        super(exception);
        this.error = error;
        this.throwable = exception;
    }

    public HTTPExceptionCode getError() {
        return error;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
