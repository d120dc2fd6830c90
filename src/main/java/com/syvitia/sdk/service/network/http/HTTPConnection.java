/*
 * list, create, update and patch are the four sending methods, which HTTPConnectionImpl maps to
 * GET, POST, PUT and PATCH. openConnection must come before any setter, and the response methods
 * come after sending. isConnected reports only that a connection object exists.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange: open, configure, send with one of the four methods, then read.
 */
public interface HTTPConnection {
    void openConnection(HTTPRequest request) throws IOException;

    void setConnectTimeout(int timeout);

    void setReadTimeout(int timeout);

    void setUseCaches(boolean useCaches);

    void setDoOutput(boolean doOutput);

    void setDoInput(boolean doInput);

    void headers(Map<String, String> headers);

    boolean isConnected();

    void list(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    String getContentType();

    InputStream getInputStream() throws IOException;

    void disconnect();
}
