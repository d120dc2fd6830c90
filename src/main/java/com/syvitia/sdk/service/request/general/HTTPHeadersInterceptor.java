/*
 * Adds headers to outgoing HTTP requests: a generated User-Agent when the request URL contains one
 * of the listed domains, and a Charset header on every request. The response and exception hooks
 * do nothing, so only the request path is changed.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTPHeadersInterceptor implements HTTPInterceptor {

    private static final String TAG = "HTTPHeadersInterceptor";
    // Requests to these domains get the custom User-Agent header
    private static final List<String> DOMAINS = new ArrayList<>();

    static {
        DOMAINS.add("studio-alpha.example");
        DOMAINS.add("studio-beta.example");
        DOMAINS.add("studio-gamma.example");
        DOMAINS.add("studio-delta.example");
        DOMAINS.add("studio-epsilon.example");
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        String url = request.getUrl().toString();
        // An empty string from the lookup means no listed domain matched.
        String customUserAgent = getCustomUserAgentByUrl(url);
        if (!"".equals(customUserAgent)) {
            request.getHeaders().addHeader("User-Agent", customUserAgent);
        }

        // Added whether or not a domain matched.
        request.getHeaders().addHeader("Charset", "UTF-8");
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {

    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException error) {

    }

    private String getCustomUserAgentByUrl(String url) {
        String customUserAgent = "";
        for (String domain : DOMAINS) {
            if (url.contains(domain)) {
                LogUtils.i(TAG, url + " contains " + domain);
                customUserAgent = new IGGUserAgentGenerator().generate();
                break;
            }
        }

        return customUserAgent;
    }
}
