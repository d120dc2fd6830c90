/*
 * One request that can run synchronously with execute, run asynchronously with enqueue and a
 * callback, or be cancelled.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.response.HTTPResponse;

public interface HTTPCall {
    boolean cancel(boolean mayInterruptIfRunning);

    void enqueue(HTTPCallback callback);

    HTTPResponse execute() throws HTTPException;
}
