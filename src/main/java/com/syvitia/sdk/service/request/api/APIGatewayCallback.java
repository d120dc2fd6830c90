package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPCallback;

/**
 * The callback of an API gateway request: the raw response, or the connection error.
 */
public interface APIGatewayCallback extends HTTPCallback {
}
