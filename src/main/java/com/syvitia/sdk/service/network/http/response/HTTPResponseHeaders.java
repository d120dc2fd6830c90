package com.syvitia.sdk.service.network.http.response;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A response's headers; names are matched without regard to case.
 */
public class HTTPResponseHeaders {

    private Map<String, List<String>> originalHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    /**
     * Keeps the first value of each header for get.
     */
    public void parseHeaderFileds() {
        headers.clear();
        if (originalHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : originalHeaders.entrySet()) {
            if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
    }

    public String get(String name) {
        return headers.get(name);
    }
}
