package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Requests to the SDK's web services. Listeners are called on the calling thread's looper (the
 * main one when it has none) with IGGException "0" on success, or the transport error: 3000 the
 * request could not be made, 4000 the connection failed, 5000 the server answered with an error
 * status, 5001 the answer had no readable body, 6000 the server did not answer in time. A 304
 * whose body came from the cache counts as success.
 */
public interface IService {

    interface GeneralRequestListener {
        void onGeneralRequestFinished(IGGException exception, Integer statusCode, String body);
    }

    interface HeadersRequestListener {
        void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String body);
    }

    interface DownloadRequestListener {
        /**
         * result is "success" when the file was written.
         */
        void onDownloadRequestFinished(IGGException exception, String result, File file);
    }

    HTTPCall getRequestWithourRetry(String url, Map<String, String> params, int soTimeout,
                                    HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener);

    HTTPCall getRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                        GeneralRequestListener listener);

    HTTPCall getRequest(String url, Map<String, String> params, int connectTimeout, int readTimeout,
                        HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);

    /**
     * With useCache, a reply with an ETag is kept, and a later 304 gives its body (needs the
     * service's IGGStringContentCacheInterceptor).
     */
    HTTPCall getRequest(String url, Map<String, String> params, int connectTimeout, int readTimeout, boolean useCache,
                        HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);

    HTTPCall getRequest(String url, Map<String, String> params, int timeout,
                        HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener);

    HTTPCall postRequest(String url, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                         GeneralRequestListener listener);

    void addHTTPInterceptor(HTTPInterceptor interceptor);
}
