/*
 * Wraps a single HttpURLConnection that openConnection creates and every later call uses, so one
 * instance serves one request. The order of calls is: open; set timeouts and headers; call one of
 * list, create, update or patch; read the response code, header fields and input stream; then
 * disconnect. The static encode turns parameters into text for both the query string and the form
 * body.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTPConnection over HttpURLConnection. GET sends the parameters in the query string; POST, PUT
 * and PATCH send the request's body, or else the parameters form-encoded. PATCH goes as POST with
 * X-HTTP-Method-Override, which HttpURLConnection needs.
 */
public class HTTPConnectionImpl implements HTTPConnection {

    /**
     * Null until openConnection runs. Calling anything but isConnected or disconnect before then
     * throws NullPointerException.
     */
    private HttpURLConnection connection;

    @Override
    public void openConnection(HTTPRequest request) throws IOException {
        URL url = request.getUrl();
        // Only GET puts parameters in the URL; the other methods send them in writeBody.
        if ("GET".equals(request.getMethod())) {
            String query = encode(request.getParameters());
            // An empty query leaves the URL unchanged, so no lone ? is added.
            if (query.length() > 0) {
                String spec = url.toString();
                // Appends with & when the URL already has a query. For example, /p?a=1 with
                // parameter b=2 gives /p?a=1&b=2, while /p gives /p?b=2.
                url = new URL(spec + (spec.contains("?") ? "&" : "?") + query);
            }
        }
        // Only creates the connection object. Nothing is sent until connect runs or the output or
        // the response is requested.
        connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(true);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    @Override
    public void setDoInput(boolean doInput) {
        connection.setDoInput(doInput);
    }

    @Override
    public void headers(Map<String, String> headers) {
        // A null map sets nothing, and entries with a null name or value are skipped instead of
        // being passed on.
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    @Override
    public boolean isConnected() {
        // True once openConnection has run, even if nothing was sent or disconnect was called.
        return connection != null;
    }

    @Override
    public void list(HTTPRequest request) throws IOException {
        connection.setRequestMethod("GET");
        // GET sends no body, so an explicit connect is enough; openConnection already put the
        // parameters in the URL.
        connection.connect();
    }

    @Override
    public void create(HTTPRequest request) throws IOException {
        connection.setRequestMethod("POST");
        writeBody(request);
    }

    @Override
    public void update(HTTPRequest request) throws IOException {
        connection.setRequestMethod("PUT");
        writeBody(request);
    }

    @Override
    public void patch(HTTPRequest request) throws IOException {
        connection.setRequestMethod("POST");
        // Set before writeBody connects, because HttpURLConnection refuses new request properties
        // once connected.
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        writeBody(request);
    }

    /**
     * Sends either the raw body with its own content type or, when there is no body, the
     * parameters form-encoded. A body with a null content type gets no Content-Type from here.
     */
    private void writeBody(HTTPRequest request) throws IOException {
        byte[] body = request.getBody();
        String contentType = request.getContentType();
        if (body == null) {
            // With a null body and null parameters, encode returns an empty string, so an empty
            // form body of zero bytes is sent.
            body = encode(request.getParameters()).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
        // A Content-Type already given through headers() is kept, so the caller's header wins over
        // both the request's content type and the form default.
        if (contentType != null && connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        connection.setDoOutput(true);
        // The length is fixed from the byte array, so the body streams with a Content-Length
        // instead of being buffered or chunked.
        connection.setFixedLengthStreamingMode(body.length);
        // getOutputStream connects, which sends the request for POST, PUT and PATCH. The finally
        // block closes the stream even when the write fails.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * Header names are matched without regard to case, as HTTP defines them.
     */
    @Override
    public Map<String, List<String>> getHeaderFields() {
        // A request for content-type finds a header sent as Content-Type. If two names differ only
        // in case, the later one replaces the earlier.
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key. It is left out, and this
            // comparator could not take a null key anyway.
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // For error statuses HttpURLConnection throws an IOException here instead of returning the
        // error body.
        return connection.getInputStream();
    }

    @Override
    public void disconnect() {
        // The null check lets disconnect run when openConnection failed or never ran.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Joins key=value pairs with &, URL-encoding each side as UTF-8 in the map's iteration order.
     * For example, a map with a = "x y" and b = null gives a=x+y&b= in some order. Null keys are
     * skipped, null values become empty, and a null map gives an empty string.
     */
    static String encode(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (parameters == null) {
            return "";
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (parameter.getKey() == null) {
                continue;
            }
            // The separator goes before every pair except the first, so skipped null keys leave no
            // stray &.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
