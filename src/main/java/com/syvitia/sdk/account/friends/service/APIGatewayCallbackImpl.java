/*
 * Adapts an API gateway HTTP response for the friends Callback. It unwraps the JSON envelope and
 * checks error.code, then forwards the data object, a numeric error code or the connection
 * failure. Each forward is skipped when no Callback was supplied.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class APIGatewayCallbackImpl implements APIGatewayCallback {
    private static final String TAG = "APIGatewayCallbackImpl";

    private Callback callback;

    APIGatewayCallbackImpl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(HTTPRequest req, HTTPResponse res) {

        if (res.isSuccess()) {
            try {
                JSONObject jsonRoot = new JSONObject(res.getBody().getString());

                // Any exception from here on, such as an unparsable body or a missing error
                // object, ends in the catch below as error 5001, which DefaultCallback treats as a
                // data format error.
                int error = jsonRoot.getJSONObject("error").getInt("code");

                if (error == 0) {
                    String data = jsonRoot.getString("data");

                    // Reading data as text first lets an empty string or empty array be delivered
                    // as an empty JSONObject instead of failing the getJSONObject call below.
                    if (data == null || data.length() == 0 || "[]".equals(data)) {
                        if (callback != null) {
                            callback.onSuccess(new JSONObject());
                        }

                        return;
                    }

                    JSONObject responseJsonObject = jsonRoot.getJSONObject("data");

                    if (callback != null) {
                        callback.onSuccess(responseJsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(error, jsonRoot);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);

                if (callback != null) {
                    callback.onError(5001, null);
                }
            }

        } else {
            if (callback != null) {
                // A non-success HTTP response passes its status code, which DefaultCallback maps
                // to the business error code unless it equals 5001 or 5002.
                callback.onError(res.getCode(), null);
            }
        }
    }

    @Override
    public void onConnectionError(HTTPRequest req, HTTPException he) {
        LogUtils.e(TAG, req.getUrl().toString() + " request error.error code:" + he.getError().getCode(), he.getThrowable());

        if (callback != null) {
            callback.onConnectionError(he);
        }
    }
}
