package com.syvitia.sdk.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a request; getHeaders returns the live map.
 */
public class HTTPRequestHeaders {

    private Map<String, String> headers = new HashMap<>();

    public HTTPRequestHeaders() {
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = new HashMap<>();
        addHeaders(headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
