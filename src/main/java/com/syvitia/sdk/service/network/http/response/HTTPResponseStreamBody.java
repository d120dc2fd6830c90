package com.syvitia.sdk.service.network.http.response;

import com.syvitia.sdk.service.network.http.HTTPConnection;

import java.io.InputStream;

/**
 * A body left as the open stream; whoever reads it calls close, which ends the connection.
 */
public class HTTPResponseStreamBody extends HTTPResponseBody {

    private final InputStream inputStream;
    private final HTTPConnection connection;

    public HTTPResponseStreamBody(InputStream inputStream, HTTPConnection connection) {
        this.inputStream = inputStream;
        this.connection = connection;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (Exception e) {
            // already closed
        }
        connection.disconnect();
    }

    /**
     * A stream body has no text.
     */
    @Override
    public String getString() {
        return null;
    }
}
