package com.syvitia.sdk.service.network.http.response;

public abstract class HTTPResponseBody {

    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public abstract String getString();
}
