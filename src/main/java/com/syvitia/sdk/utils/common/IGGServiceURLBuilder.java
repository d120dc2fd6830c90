/*
 * Joins a base and a path, adding a slash only when the path lacks one.
 */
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
        this.path = path;
    }

    public String build() {
        // Only the path's leading slash is checked: base "h" with "a?x=1" or "/a?x=1" gives
        // "h/a?x=1", and an empty path gives "h/".
        return baseURL + (path.startsWith("/") ? path : "/" + path);
    }
}
