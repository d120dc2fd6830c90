/*
 * Logs WebView load failures through LogUtils, then leaves the default WebViewClient handling in
 * place.
 */
package com.syvitia.sdk.utils.common;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.util.LogUtils;

/**
 * A WebViewClient that logs the errors its pages meet.
 */
public class WebViewClientRecordException extends WebViewClient {

    private static final String TAG = "WebViewClientRecord";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Called for network-level failures such as DNS or connection errors, for the page and its
        // subresources alike. The URL, error code and description are logged.
        LogUtils.e(TAG, "onReceivedError:" + request.getUrl() + "," + error.getErrorCode() + "," + error.getDescription());
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Called for responses with an HTTP error status; only the URL and status code are logged.
        LogUtils.e(TAG, "onReceivedHttpError:" + request.getUrl() + "," + errorResponse.getStatusCode());
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
