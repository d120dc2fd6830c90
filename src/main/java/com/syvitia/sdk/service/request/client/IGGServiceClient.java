package com.syvitia.sdk.service.request.client;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client of a versioned REST API ("baseUrl/apiVersion/path") whose replies are
 * {error:{code}, data:{...}}. Requests carry the game id and a signature made with the secret key.
 */
public abstract class IGGServiceClient {

    /**
     * onSuccess for error.code 0, onBusinessError for another code, onFail with the transport
     * code (5001 when the reply is not such JSON).
     */
    public interface ResponseListener {
        void onSuccess(JSONObject root);

        void onBusinessError(int code, JSONObject root);

        void onFail(int httpRequestCode);
    }

    private final String gameId;
    private final String secretKey;

    public IGGServiceClient(String gameId, String secretKey) {
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    protected abstract String baseUrl();

    protected abstract String apiVersion();

    protected void get(String path, HashMap<String, String> params, Map<String, String> headers,
                       final ResponseListener listener) {
        HashMap<String, String> signed = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        IGGServiceCall.sign(signed, gameId, secretKey);
        new IGGService().getRequest(baseUrl() + "/" + apiVersion() + "/" + path, signed,
                IGGServiceCall.headersWith(headers), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String body) {
                if (exception.isOccurred()) {
                    listener.onFail(exception.getCodeInteger());
                    return;
                }
                JSONObject root;
                int code;
                try {
                    root = new JSONObject(body);
                    code = root.getJSONObject("error").getInt("code");
                } catch (JSONException e) {
                    listener.onFail(5001);
                    return;
                }
                if (code == 0) {
                    listener.onSuccess(root);
                } else {
                    listener.onBusinessError(code, root);
                }
            }
        });
    }
}
