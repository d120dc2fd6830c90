/*
 * Creates calls for requests, with headers set on the client and interceptors that can be added or
 * removed.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.util.Map;

public interface HTTPClient {
    void setHeaders(Map<String, String> headers);

    HTTPCall request(HTTPRequest request);

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void removeHTTPInterceptor(HTTPInterceptor interceptor);
}
