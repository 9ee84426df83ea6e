package stubserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's backend servers (statistics, remote config, pay, ad exchange, media):
 * one small HTTP server on 127.0.0.1 with the endpoints that the SDK calls. Each endpoint does
 * its work from what it receives (decodes, checks the sign, stores, answers from its own data).
 * The endpoints of each area register themselves in the constructor.
 */
public final class StubServer {

    /** One received request, after the Volley fork's framework encryption is taken off. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;
        public final Map<String, String> form;
        /** The client's IP address. */
        public final String remote;

        Call(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body, Map<String, String> form, String remote) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.form = form;
            this.remote = remote;
        }

        /** A parameter from the query or, failing that, the form body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }
    }

    /** An answer: status, content type and body bytes. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(int status, String location) {
            Reply reply = new Reply(status, "text/plain", new byte[0]);
            reply.headers.put("Location", location);
            return reply;
        }
    }

    public interface Endpoint {
        Reply serve(Call call) throws Exception;
    }

    /** Service keys that HostProvider maps to base URLs. */
    static final String[] HOST_KEYS = {"remotecfg", "event", "oldevent", "dads", "pay", "api"};

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, List<Call>> calls = new HashMap<>();
    private final Map<String, List<Object>> stored = new HashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        // Area endpoints register here, one line each.
        StatsEndpoints.register(this);
        AdsEndpoints.register(this);
        PayEndpoints.register(this);
        MediaEndpoints.register(this);
        CoreEndpoints.register(this);
        http.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL of this server, such as http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Points the SDK's service keys at this server, the way an app would configure them: the
     * application's manifest meta-data "host_<key>" that HostProvider reads. Each key gets its
     * own base URL, this server's URL followed by "/host-<key>", which the server takes off again.
     */
    public void pointHosts(Context app) {
        ApplicationInfo info = app.getApplicationInfo();
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        for (String key : HOST_KEYS) {
            info.metaData.putString("host_" + key, url() + "/host-" + key);
        }
    }

    /** Registers an endpoint: every path that starts with the given one reaches it. */
    public synchronized void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The requests received on a path, oldest first. */
    public synchronized List<Call> calls(String path) {
        return new ArrayList<>(calls.getOrDefault(path, Collections.emptyList()));
    }

    /** Keeps a record that an endpoint decoded (an event, an A/B report, a tracking hit). */
    public synchronized void store(String kind, Object record) {
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    /** The records stored under a kind, oldest first. */
    public synchronized List<Object> stored(String kind) {
        return new ArrayList<>(stored.getOrDefault(kind, Collections.emptyList()));
    }

    /** The endpoint with the longest path that the request's path starts with. */
    private synchronized Endpoint find(String path) {
        String best = null;
        for (String prefix : endpoints.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : endpoints.get(best);
    }

    /** The request path without the leading host key that pointHosts put in front of it. */
    private static String stripKey(String path) {
        for (String key : HOST_KEYS) {
            if (path.startsWith("/host-" + key + "/")) {
                return path.substring(key.length() + 6);
            }
        }
        return path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = stripKey(exchange.getRequestURI().getPath());
            Endpoint endpoint = find(path);
            String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String key = exchange.getRequestHeaders().getFirst(Codec.RANDOM_KEY_HEADER);
            String body = key != null && !raw.isEmpty() ? Codec.frameworkDecrypt(raw, key) : raw;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(body) : new LinkedHashMap<>();
            Call call = new Call(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()),
                    new HashMap<>(exchange.getRequestHeaders()), body, form,
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            synchronized (this) {
                calls.computeIfAbsent(call.path, k -> new ArrayList<>()).add(call);
            }
            reply = endpoint == null ? Reply.status(404, "no endpoint " + path) : endpoint.serve(call);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a=b&c=d, URL-decoding names and values; null gives an empty map. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
