/*
 * Stand-in for the community's web API (the real service is not reachable here): a small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) with an in-memory store, serving the requests
 * the request classes send (Request/RequestBuilder in com.naver.plug.core.api.request).
 *
 * How area routes register and read their seed data:
 * - Each area has <Area>Routes.java here with `static void install(StubApiServer server)`; the
 *   constructor calls CafeRoutes, ArticleRoutes, MootRoutes, MediaRoutes and StreamingRoutes.
 * - In install, register handlers with server.route(method, pattern, handler). The pattern is the
 *   path under the API address ("/cafes/{cafeId}/menus"); {name} segments become path params.
 *   A handler gets a Call: call.param(name) (path, then query, then form body), call.intParam,
 *   call.query/form/pathParams maps, call.body (the raw body), call.user()
 *   (the signed-in user from the X-Plug-User header, or null) and call.requireUser() (401 when
 *   signed out). It returns the object to answer (written as JSON with Gson, 200; null gives {}),
 *   or throws StubApiServer.error(status, errorCode, errorMessage) (answered as
 *   {"errorCode":..,"errorMessage":..}, which the app reads into PlugError).
 * - Seed data: server.seed() is the JsonObject of api-data.json in this folder; each area uses
 *   its own top-level keys. Read it in install and
 *   keep your live data in server.state(key, initialValue) (one map per server, shared by areas).
 * - Files: GET /files/{kind}/{name}.png (the relative addresses in the data, made absolute with
 *   MediaRoutes.address) answers one of the placeholder-1..4.png pictures in this folder.
 * - Handlers run one at a time (under the server's lock), so the store needs no other locking.
 *
 * Use: String url = new StubApiServer().start();  (also points Glink's API address at it), or
 * StubApiServer.shared() for one server per process; awaitRequests() (under Robolectric) runs the
 * main looper until every sent request has been answered.
 */
package com.naver.plug.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Glink;
import com.naver.plug.core.api.request.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class StubApiServer {

    /** The path prefix of the API under the server's address. */
    public static final String API_PATH = "/api";
    static final String USER_HEADER = "X-Plug-User";
    private static final String SEED_FOLDER = "stubs/host/com/naver/plug/stub/";

    private static StubApiServer shared;

    /** Answers one call. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An error answer: thrown by a handler. */
    public static class ApiError extends RuntimeException {
        public final int status;
        public final String errorCode;
        public final String errorMessage;

        public ApiError(int status, String errorCode, String errorMessage) {
            super(status + " " + errorCode + ": " + errorMessage);
            this.status = status;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    /** One received request. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        private final String user;

        Call(String method, String path, Map<String, String> pathParams, Map<String, String> query,
             Map<String, String> form, String body, String user) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.form = form;
            this.body = body;
            this.user = user;
        }

        /** A path param, else a query param, else a form field; null when none. */
        public String param(String name) {
            if (pathParams.containsKey(name)) {
                return pathParams.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return form.get(name);
        }

        public String param(String name, String defaultValue) {
            String value = param(name);
            return value == null ? defaultValue : value;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw error(400, "BAD_PARAM", name + " is not a number");
            }
        }

        public long longParam(String name, long defaultValue) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                return defaultValue;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw error(400, "BAD_PARAM", name + " is not a number");
            }
        }

        public boolean boolParam(String name, boolean defaultValue) {
            String value = param(name);
            return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
        }

        /** The signed-in user's id, or null. */
        public String user() {
            return user;
        }

        /** The signed-in user's id; a 401 answer when signed out. */
        public String requireUser() {
            if (user == null) {
                throw error(401, "NOT_LOGGED_IN", "Please sign in first.");
            }
            return user;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || segments.length != path.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), path[i]);
                } else if (!segment.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Object> store = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private JsonObject seed;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public StubApiServer() {
        CafeRoutes.install(this);
        ArticleRoutes.install(this);
        MootRoutes.install(this);
        MediaRoutes.install(this);
        StreamingRoutes.install(this);
        route("GET", "/files/{kind}/{name}", call -> {
            if (!call.param("name").endsWith(".png")) {
                throw error(404, "NO_FILE", "no such file");
            }
            int picture = 1 + Math.floorMod(call.param("name").hashCode(), 4);
            return Files.readAllBytes(new File(SEED_FOLDER + "placeholder-" + picture + ".png").toPath());
        });
    }

    /** The shared server of this process, started on first use (and pointed at). */
    public static synchronized StubApiServer shared() {
        if (shared == null) {
            shared = new StubApiServer();
            shared.start();
        } else {
            Glink.setApiBaseUrl(shared.baseUrl);
        }
        return shared;
    }

    public static ApiError error(int status, String errorCode, String errorMessage) {
        return new ApiError(status, errorCode, errorMessage);
    }

    /** Registers a handler for the method and path pattern (under the API address). */
    public synchronized StubApiServer route(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, handler));
        return this;
    }

    /** Live data kept by the areas: the value under the key, created from initial the first time. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T state(String key, Supplier<T> initial) {
        Object value = store.get(key);
        if (value == null) {
            value = initial.get();
            store.put(key, value);
        }
        return (T) value;
    }

    /** All seed data: the top-level keys of api-data.json, one or more per area. */
    public synchronized JsonObject seed() {
        if (seed == null) {
            seed = readSeedFile("api-data.json");
        }
        return seed;
    }

    /** The seed value under the key read into the type (null when missing). */
    public <T> T seed(String key, Type type) {
        JsonElement element = seed().get(key);
        return element == null ? null : GSON.fromJson(element, type);
    }

    private static JsonObject readSeedFile(String name) {
        try (InputStream in = StubApiServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException ignored) {
            // fall back to the file
        }
        File file = new File(SEED_FOLDER + name);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** "METHOD /path?query -> status" of each call answered, oldest first. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Starts on 127.0.0.1 (a free port), points Glink's API address at it and returns that address. */
    public synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub API server", e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-api");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
        Glink.setApiBaseUrl(baseUrl);
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        if (this == shared) {
            shared = null;
        }
    }

    /**
     * Under Robolectric: runs the main looper until every request sent through Request has been
     * answered (or 10 s passed).
     */
    public static void awaitRequests() {
        long end = System.currentTimeMillis() + 10000;
        do {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (Request.getPendingCount() == 0) {
                // an answer posted just before the count fell is delivered by this idle
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                if (Request.getPendingCount() == 0) {
                    break;
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        } while (System.currentTimeMillis() < end);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int status;
        String answer;
        byte[] file = null;
        try {
            if (!rawPath.startsWith(API_PATH)) {
                throw error(404, "NOT_FOUND", "no such path: " + rawPath);
            }
            String path = rawPath.substring(API_PATH.length());
            String body = read(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(body) : new LinkedHashMap<>();
            Map<String, String> query = parseQuery(rawQuery);
            String user = exchange.getRequestHeaders().getFirst(USER_HEADER);
            String[] segments = split(path);
            Object result;
            synchronized (this) {
                Route found = null;
                Map<String, String> params = null;
                for (Route route : routes) {
                    params = route.match(method, segments);
                    if (params != null) {
                        found = route;
                        break;
                    }
                }
                if (found == null) {
                    throw error(404, "NOT_FOUND", "no route for " + method + " " + path);
                }
                Map<String, String> decoded = new LinkedHashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    decoded.put(entry.getKey(), URLDecoder.decode(entry.getValue(), "UTF-8"));
                }
                result = found.handler.handle(new Call(method, path, decoded, query, form, body,
                        user == null || user.isEmpty() ? null : user));
            }
            status = 200;
            file = result instanceof byte[] ? (byte[]) result : null;
            answer = result == null ? "{}" : (result instanceof JsonElement ? result.toString() : GSON.toJson(result));
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.errorCode);
            error.addProperty("errorMessage", e.errorMessage);
            answer = error.toString();
        } catch (Exception e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "SERVER_ERROR");
            error.addProperty("errorMessage", String.valueOf(e));
            answer = error.toString();
            e.printStackTrace();
        }
        log.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + status);
        byte[] bytes = file != null ? file : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? "image/png" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
