/*
 * Builds and sends one signed service request. The request's parameters are copied into a new map,
 * and the legacy CGI request, when given, adds to that map. sign() then stamps and signs the map,
 * and headersWith() lays the request's headers over the defaults. A service made by the factory
 * sends it all by POST or GET, and the reply goes to the request's finish listener.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.HttpParamsSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an IGGServiceRequest: its parameters plus the common ones (game_id, timestamp, the legacy
 * CGI's device id when given) and "sign", the signature of them all with the secret key; its
 * headers plus the SDK's default ones.
 */
public class IGGServiceCall {

    private final String gameId;
    private final String secretKey;

    public IGGServiceCall(Context context, String gameId, String secretKey) {
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    public void call(IGGServiceRequest request, IGGCGIServiceLegacyRequest legacyRequest) {
        // The request's parameters are copied into this map, so game_id, timestamp and sign are
        // written here and not into the request's own map.
        Map<String, String> parameters = new HashMap<>();
        if (request.getParameters() != null) {
            parameters.putAll(request.getParameters());
        }
        // This runs before sign(), so any parameters the legacy request adds are covered by the
        // signature.
        if (legacyRequest != null) {
            legacyRequest.prepare(parameters);
        }
        sign(parameters, gameId, secretKey);
        IGGDefaultRequestHeaders headers = headersWith(request.getHeads());
        final IGGServiceRequest.IGGServiceRequestFinishListener listener = request.getRequestFinishListener();
        IService.GeneralRequestListener generalListener = new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String body) {
                if (listener != null) {
                    // The body is passed on only when the exception reports that nothing occurred;
                    // otherwise the listener gets null along with the exception.
                    listener.onFinished(exception, exception.isOccurred() ? null : body);
                }
            }
        };
        String url = request.getServiceURLBuilder().build();
        IService service = Factory.serviceFactory().createService();
        // Any method other than POST is sent as GET.
        if (request.getMethod() == IGGServiceRequest.RequestMethod.POST) {
            service.postRequest(url, parameters, headers, generalListener);
        } else {
            service.getRequest(url, parameters, headers, generalListener);
        }
    }

    /**
     * Adds the common parameters (game_id, timestamp) and "sign", the signature of them all with
     * the secret key.
     */
    public static void sign(Map<String, String> parameters, String gameId, String secretKey) {
        // These are put after the caller's entries, so they replace any game_id or timestamp
        // already in the map.
        parameters.put("game_id", gameId);
        // Whole seconds since the epoch: 12,345 ms becomes "12".
        parameters.put("timestamp", "" + System.currentTimeMillis() / 1000);
        // The secret key goes only into this copy, so it is signed but never sent as a parameter;
        // a null key is signed as an empty string.
        Map<String, String> toSign = new HashMap<>(parameters);
        toSign.put("secret_key", secretKey == null ? "" : secretKey);
        parameters.put("sign", new HttpParamsSigner().signByOrderAsc(toSign));
    }

    /**
     * The SDK's default headers plus the given ones.
     */
    public static IGGDefaultRequestHeaders headersWith(final Map<String, String> heads) {
        return new IGGDefaultRequestHeaders() {
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> all = super.getHeaders();
                if (heads != null) {
                    // The given heads are put last, so one with the same name as a default header
                    // replaces it.
                    all.putAll(heads);
                }
                return all;
            }
        };
    }
}
