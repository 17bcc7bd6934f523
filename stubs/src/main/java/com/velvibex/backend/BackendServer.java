// Stand-in for the SDK's own servers (account/config, other, pay, collect-res, customer service, upload target),
// which can't be had: one in-memory HTTP server answering the requests the SDK's clients send.
// Settings (system properties): backend.host (default 127.0.0.1), backend.port (default 8090, 0 = any free port),
// backend.data (data file).
package com.velvibex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** Prefix of the audit server's addresses (collect-res "urls"): the same routes answer under it. */
    static final String AUDIT_PREFIX = "audit/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static class Req {
        public String method, path;
        public Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;
        private HttpExchange exchange;

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The parameter, or "" when it is missing. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** The envelope every JSON answer has: {"code":int,"msg":String,"data":T}; code 0 = success. */
    public static class Res {
        public int code;
        public String msg;
        public Object data;

        Res(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public static Res ok(Object data) {
        return new Res(0, "ok", data);
    }

    public static Res fail(int code, String msg) {
        return new Res(code, msg, null);
    }

    public static Res fail(int code, String msg, Object data) {
        return new Res(code, msg, data);
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private Store store;

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        s.start();
        System.out.println("[backend] listening on " + s.baseUrl() + " (data: " + dataPath() + ")");
    }

    static String host() {
        return System.getProperty("backend.host", "127.0.0.1");
    }

    static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend-data.json");
    }

    public void start() throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", "8090"));
        server = HttpServer.create(new InetSocketAddress(host(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        // The data file may name this server as "${base}", known only once the port is bound.
        store = new Store(dataPath(), baseUrl());
        route("configs", req -> {
            if (req.param("game_name").isEmpty() || !req.param("game_channel_id").matches("\\d+"))
                return fail(AccountApi.PARAM_ERROR, "game_name and a numeric game_channel_id are required");
            return ok(store.configs);
        });
        route("collect-res", req -> ok(store.collectRes));
        for (String name : store.agreements.keySet())
            route("agreement/" + name, req -> store.agreements.get(name));
        AccountApi.register(this);
        CsApi.register(this);
        PayApi.register(this);
        TrackApi.register(this);
        RegisterApi.register(this);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://" + host() + ":" + server.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** "Sends" a mail by printing it; following the link (or typing the code) is how a person verifies. */
    public void mail(String to, String subject, String linkOrCode) {
        System.out.println("[mail] to=" + to + " subject=" + subject + " : " + linkOrCode);
        lastMails.put(to.toLowerCase(), linkOrCode);
    }

    // The link or code of the last mail to an address (null if none), as its reader would find it
    private final Map<String, String> lastMails = new ConcurrentHashMap<>();

    public String lastMail(String to) {
        return lastMails.get(to.toLowerCase());
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.exchange = ex;
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        req.path = path.startsWith(AUDIT_PREFIX) ? path.substring(AUDIT_PREFIX.length()) : path;
        int status = 200;
        String log;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            req.body = ex.getRequestBody().readAllBytes();
            parseParams(req, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"));
            Handler h = routes.get(req.path);
            Object answer = h == null ? null : h.handle(req);
            if (h == null) {
                status = 404;
                answer = fail(404, "no such request: " + req.path);
            }
            if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                log = String.valueOf(status);
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                log = answer instanceof Res ? "code " + ((Res) answer).code : String.valueOf(status);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            log = "500 " + e;
        }
        System.out.println("[backend] " + req.method + " " + path + " " + req.params + " -> " + log);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query and form/JSON body, flattened to strings (a JSON body's nested values keep their JSON text). */
    private static void parseParams(Req req, String query, String contentType) {
        parseForm(req.params, query);
        if (req.body.length == 0 || contentType == null)
            return;
        String text = new String(req.body, StandardCharsets.UTF_8);
        if (contentType.contains("json")) {
            JsonElement je = JsonParser.parseString(text);
            if (je.isJsonObject())
                for (Map.Entry<String, JsonElement> e : ((JsonObject) je).entrySet())
                    req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                            : e.getValue().isJsonNull() ? null : e.getValue().toString());
        } else if (contentType.contains("x-www-form-urlencoded")) {
            parseForm(req.params, text);
        }
    }

    private static void parseForm(Map<String, String> params, String raw) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

}
