/*
 * Stand-in backend: the SDK's servers (configs, accounts, payments, device registration,
 * statistics and the rest) cannot be had here. One loopback HTTP server answers them all.
 * It becomes the JVM's HTTP proxy, so every request to the SDK's placeholder hosts reaches it
 * with no code of the SDK changed. Each area installs its routes, which answer from what the
 * requests carry and from what earlier requests stored.
 */
package com.syvitia.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * start builds a server on a free loopback port and runs every area's install, so the routes are
 * registered before the first request. It then sets http.proxyHost and http.proxyPort; a second
 * start stops the first backend. Each exchange becomes a Request: the host comes from the URI or
 * the Host header with any port dropped, and the body is parsed as a form when it has no type or
 * is url-encoded. The Request is logged for requests(), then offered to the routes in the order
 * they were registered. The first route whose host suffix and path prefix match and which answers
 * non-null wins. No answer gives 404, and a thrown exception gives 500 with its text.
 */
public final class StubBackend {

    /** One request as the backend received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, String> form, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A parameter from the query string or the url-encoded form. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " " + query + " " + form;
        }
    }

    /** The answer to a request. */
    public static final class Response {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        public Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public static Response text(int status, String body) {
            return new Response(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String body) {
            return text(200, body).header("Content-Type", "application/json");
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A route: answers a request, or null when it is not its own. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static StubBackend running;

    private final HttpServer server;
    private final List<String[]> prefixes = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    /** Every request received, in order. */
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** State the routes keep between requests. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the backend on loopback and points the JVM's HTTP proxy at it. */
    public static synchronized StubBackend start() throws IOException {
        if (running != null) {
            running.stop();
        }
        StubBackend backend = new StubBackend();
        installRoutes(backend);
        backend.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        running = backend;
        return backend;
    }

    /** Every area's routes. */
    private static void installRoutes(StubBackend backend) {
        // routes: util
        // routes: wegamers
        WegamersRoutes.install(backend);
        // routes: core
        CoreRoutes.install(backend);
        // routes: eventcollection
        EventCollectionRoutes.install(backend);
        // routes: account
        AccountRoutes.install(backend);
        // routes: payment
        PaymentRoutes.install(backend);
        // routes: push
        PushRoutes.install(backend);
        // routes: features
        FeaturesRoutes.install(backend);
    }

    /** Stops answering; the proxy setting stays, so requests then fail as with no server. */
    public synchronized void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes requests whose host ends with hostSuffix ("" for any) and whose path starts with pathPrefix. */
    public StubBackend route(String hostSuffix, String pathPrefix, Handler handler) {
        synchronized (handlers) {
            prefixes.add(new String[]{hostSuffix, pathPrefix});
            handlers.add(handler);
        }
        return this;
    }

    /** The requests received whose path contains the given part. */
    public List<Request> requests(String pathPart) {
        List<Request> found = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.contains(pathPart)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            received.add(request);
            response = dispatch(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        if (response == null) {
            response = Response.text(404, "no route");
        }
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        // HttpServer takes a length of -1 as no body, so 204, 304 and HEAD answers send none; any
        // other length must equal the bytes written.
        boolean noBody = response.status == 304 || response.status == 204 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Response dispatch(Request request) throws Exception {
        List<String[]> routePrefixes;
        List<Handler> routeHandlers;
        synchronized (handlers) {
            routePrefixes = new ArrayList<>(prefixes);
            routeHandlers = new ArrayList<>(handlers);
        }
        for (int i = 0; i < routeHandlers.size(); i++) {
            String host = request.host == null ? "" : request.host;
            if (host.endsWith(routePrefixes.get(i)[0]) && request.path.startsWith(routePrefixes.get(i)[1])) {
                Response response = routeHandlers.get(i).handle(request);
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
        Map<String, String> form = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            form = parse(new String(body, StandardCharsets.UTF_8));
        }
        return new Request(exchange.getRequestMethod(), host, uri.getRawPath() == null ? "/" : uri.getPath(),
                parse(uri.getRawQuery()), form, exchange.getRequestHeaders(), body);
    }

    /** Parses "a=1&b=2" into a map. */
    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                values.put(key, value);
            }
        }
        return values;
    }
}
