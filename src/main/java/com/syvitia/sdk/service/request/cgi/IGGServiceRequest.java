package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import java.util.Map;

/**
 * One call of the user (UMS) or payment (PMS) management service, sent by IGGServiceCall.
 */
public class IGGServiceRequest {

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Gets the raw reply, or the transport error (3000, 4000, 5000, 5001, 6000) and null.
     */
    public interface IGGServiceRequestFinishListener {
        void onFinished(IGGException exception, String rawResponse);
    }

    private final IGGServiceURLBuilder serviceURLBuilder;
    private final Map<String, String> heads;
    private final Map<String, String> parameters;
    private final RequestMethod method;
    private final IGGServiceRequestFinishListener requestFinishListener;

    private IGGServiceRequest(Builder builder) {
        serviceURLBuilder = builder.serviceURLBuilder;
        heads = builder.heads;
        parameters = builder.parameters;
        method = builder.method;
        requestFinishListener = builder.requestFinishListener;
    }

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public static class Builder {
        private IGGServiceURLBuilder serviceURLBuilder;
        private Map<String, String> heads;
        private Map<String, String> parameters;
        private RequestMethod method = RequestMethod.GET;
        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        public IGGServiceRequest build() {
            return new IGGServiceRequest(this);
        }
    }
}
