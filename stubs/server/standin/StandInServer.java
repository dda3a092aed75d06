/*
 * Stand-in for the app's backend (the real one cannot be reached here). It answers every address
 * the app calls, on 127.0.0.1:443 (https, with the certificate the build makes) and :80 (http),
 * from the state it keeps; the hosts file in stubs/ points the app's host names here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** A route's answer: a JSON-able object, a String, or bytes with their content type. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path, headers, query and form or JSON body. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            body = readAll(exchange.getRequestBody());
            parseForm(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A value of the Cookie header, such as sup_token. */
        public String cookie(String name) {
            String cookies = header("Cookie");
            if (cookies != null) {
                for (String part : cookies.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return "";
        }

        public JsonElement json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StandInServer running;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    public final Accounts accounts = new Accounts(this);
    public final Releases releases = new Releases();
    public final Push push = new Push();
    public final Workbench workbench = new Workbench(this);
    public final Chat chat = new Chat(this);
    public final Files files = new Files(this);
    /** Tracking events the app reported, each as its parameters. */
    public final java.util.List<Map<String, String>> tracking = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Route> prefixes = new ConcurrentHashMap<>();

    private StandInServer(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
        }
        accounts.register();
        releases.register(this);
        push.register(this);
        workbench.register();
        chat.register();
        files.register();
        route("/mobile-tracker/router.do", call -> {
            tracking.add(copy(call.params));
            return "{}";
        });
        http.start();
        https.start();
    }

    /** The one server of this JVM, started on ports 80 and 443 at the first call. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(80, 443);
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path under the prefix; a null answer is a 404. */
    public void prefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (Map.Entry<String, Route> entry : prefixes.entrySet()) {
            if (route == null && path.startsWith(entry.getKey())) route = entry.getValue();
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Route route = find(call.path);
            Object answer = route == null ? null : route.handle(call);
            if (answer == null) answer = new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            Raw raw = answer instanceof Raw ? (Raw) answer
                    : new Raw(200, answer instanceof String ? "text/plain;charset=utf-8" : "application/json;charset=utf-8",
                    (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", raw.type);
            exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(raw.body);
            }
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A fresh URL-safe token. */
    static String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        return sb.toString();
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** The app's answer shape: {"code": code, "msg": msg, "data": data}. */
    static Map<String, Object> answer(Object code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (data != null) map.put("data", data);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return answer(200, "success", data);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static <T> List<T> list() {
        return new ArrayList<>();
    }

    static <K, V> Map<K, V> table() {
        return new ConcurrentHashMap<>();
    }

    static Map<String, String> copy(Map<String, String> params) {
        return new HashMap<>(params);
    }
}
