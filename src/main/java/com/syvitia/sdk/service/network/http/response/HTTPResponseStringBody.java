package com.syvitia.sdk.service.network.http.response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A body read whole and decoded as text, in the charset of its content type (UTF-8 by default).
 */
public class HTTPResponseStringBody extends HTTPResponseBody {

    private byte[] bodyBytes;
    private String bodyString;

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void parseString() {
        if (bodyBytes != null) {
            bodyString = new String(bodyBytes, charset());
        }
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    @Override
    public String getString() {
        return bodyString;
    }

    private Charset charset() {
        String type = getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
