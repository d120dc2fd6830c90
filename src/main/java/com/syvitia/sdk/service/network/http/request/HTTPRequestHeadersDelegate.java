package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies headers for a request each time it is sent.
 */
public interface HTTPRequestHeadersDelegate {
    Map<String, String> getHeaders();
}
