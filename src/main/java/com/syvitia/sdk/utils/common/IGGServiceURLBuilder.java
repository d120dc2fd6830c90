package com.syvitia.sdk.utils.common;

/**
 * The URL of one service call: the service's base address joined with a path that may or may not
 * start with "/" and may carry a query.
 */
public class IGGServiceURLBuilder {

    private final String baseURL;
    private final String path;

    IGGServiceURLBuilder(String baseURL, String path) {
        this.baseURL = baseURL;
        this.path = path == null ? "" : path;
    }

    public String build() {
        String base = baseURL.endsWith("/") ? baseURL.substring(0, baseURL.length() - 1) : baseURL;
        if (path.isEmpty() || path.startsWith("?")) {
            return base + path;
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
