package com.syvitia.sdk.service.network.http.response;

public class HTTPResponse {

    private int code;
    private final HTTPResponseHeaders headers = new HTTPResponseHeaders();
    private HTTPResponseBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * A 2xx status.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public HTTPResponseHeaders getHeaders() {
        return headers;
    }

    public HTTPResponseBody getBody() {
        return body;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }
}
