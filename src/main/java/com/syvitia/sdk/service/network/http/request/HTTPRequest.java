/*
 * Built only through Builder, whose build copies the values into a new request. Parameters go into
 * a fresh HashMap, so later changes to the builder's map do not reach the request, while the URL
 * and body array are shared. newBuilder goes the other way, so a request can be copied and
 * modified. Headers can also be replaced afterwards with setHeaders.
 */
package com.syvitia.sdk.service.network.http.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request: URL, method ("GET", "POST", "PUT" or "PATCH"), headers, a headers delegate,
 * parameters (query for GET, form for the others) or a raw body, and an optional config.
 */
public class HTTPRequest {

    private URL url;
    private String method;
    /**
     * Always non-null after the constructor, though setHeaders may replace it with anything, null
     * included.
     */
    private HTTPRequestHeaders headers;
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestConfig httpRequestConfig;
    private Map<String, String> parameters;
    private byte[] body;
    private String contentType;

    private HTTPRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = new HTTPRequestHeaders();
        headers.setHeaders(builder.headers);
        headersDelegate = builder.headersDelegate;
        httpRequestConfig = builder.httpRequestConfig;
        // A copy of the builder's map; a null map stays null, which encode treats as no
        // parameters.
        parameters = builder.parameters == null ? null : new HashMap<>(builder.parameters);
        body = builder.body;
        contentType = builder.contentType;
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Methods that send a body.
     */
    public boolean enableDoOutput() {
        // Every method except GET counts as sending a body, a null method included, since
        // "GET".equals(null) is false.
        return !"GET".equals(method);
    }

    /**
     * A builder holding copies of this request's values, headers included.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.method = method;
        // Headers go into a new map. Parameters, body and the rest are shared with this request,
        // and a later build copies the parameters again.
        builder.headers = headers == null ? null : new HashMap<>(headers.getHeaders());
        builder.headersDelegate = headersDelegate;
        builder.httpRequestConfig = httpRequestConfig;
        builder.parameters = parameters;
        builder.body = body;
        builder.contentType = contentType;
        return builder;
    }

    public static class Builder {
        private URL url;
        /**
         * Requests default to GET unless method() is called.
         */
        private String method = "GET";
        private Map<String, String> headers;
        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestConfig httpRequestConfig;
        private Map<String, String> parameters;
        private byte[] body;
        private String contentType;

        /**
         * An empty or malformed URL leaves the URL null, which the client reports as invalid.
         */
        public Builder url(String url) {
            // For example, a string without a scheme, such as "api/items", throws
            // MalformedURLException here and leaves the URL null.
            try {
                this.url = url == null ? null : new URL(url);
            } catch (MalformedURLException e) {
                this.url = null;
            }
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // Kept by reference until build, so changes to the map before build are still seen.
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder httpRequestConfig(HTTPRequestConfig httpRequestConfig) {
            this.httpRequestConfig = httpRequestConfig;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            // Kept by reference here and copied at build.
            this.parameters = parameters;
            return this;
        }

        /**
         * The body and its content type are set together. A non-null body makes writeBody ignore
         * the parameters.
         */
        public Builder body(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
            return this;
        }

        /**
         * Each call gives a new request, so one builder can produce several.
         */
        public HTTPRequest build() {
            return new HTTPRequest(this);
        }
    }
}
