/*
 * Each request reaches serve through a single context at "/": the body is read whole and gunzipped
 * when Content-Encoding is gzip, and the query is URL-decoded. A form body is parsed the same way,
 * and the Request is added to received before routing. The longest route prefix that starts the
 * path handles it; no match gives 404, and any exception from reading or from the route gives 500
 * with the exception text. start binds port 0 so the system picks a free port, and port and
 * baseUrl need a started server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in infrastructure, not project code: a small HTTP server on loopback (127.0.0.1, a free
 * port) that the stand-ins for servers that can't be had here build on. Each stand-in adds its
 * routes by path prefix and computes every reply from the request; runs and tests point the
 * project's settings at {@link #baseUrl()}.
 */
public class LoopbackServer {

    /** Computes the reply to one request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** One request as received: method, path, query and form values, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            String type = header("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(bodyText()) : Collections.emptyMap();
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A value from the form body, else from the query string. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return json(200, json);
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Adds a route for every path that starts with prefix; the longest matching prefix wins. */
    public LoopbackServer route(String prefix, Route route) {
        routes.put(prefix, route);
        return this;
    }

    public synchronized LoopbackServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", with no slash at the end. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The requests received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), body);
            received.add(request);
            Route route = null;
            int best = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    route = e.getValue();
                }
            }
            reply = route == null ? Reply.text(404, "no route for " + path) : route.handle(request);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (URL-encoded) into an ordered map; null or empty gives an empty map. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
