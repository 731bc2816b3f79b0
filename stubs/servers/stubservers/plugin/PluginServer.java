// Stand-in for the card plug-in's server (com.obrito.plugin), on an ephemeral port of 127.0.0.1
// (several test JVMs may run at once): the config (GET .../config.json, the files of
// stubs/data/plugin/config/ merged, then a client's own folder config/{client}/, for the clients of stubs/data/plugin/clients.json) and the API (POST /mobile/{client}/{platform}/{release}/{type},
// the body a JSON array [device info with the request's parameters, body with request_type]). Each
// area of the API is a class registering its request types (AREAS); the users, their cards and
// accounts are stubs/data/plugin/users/ (one file per area, merged per user). An answer is a JSON object whose "message" holds
// code, action and message (a type registered with onFile is answered with a file's bytes); an
// unknown request type is answered 404. It also serves the plug-in's
// encryption certificate (/tipf.cer, from stubs/data/plugin/rsa.p12) and decrypts what the
// plug-in encrypts with it (decrypt), and the terms documents of stubs/data/plugin/terms/ (/terms/...), and
// the files of stubs/data/plugin/files/ (/files/NAME).
package stubservers.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public final class PluginServer {
    /** The areas of the API, one class each. */
    static final List<Area> AREAS = List.of(
            new CoreArea(),
            new AccountArea(),
            new CardArea(),
            new CardholderArea(),
            new AlertsArea(),
            new PaymentsArea(),
            new RewardsArea(),
            new PushArea(),
            new SignInArea(),
            new ProfileArea(),
            new SurveyArea(),
            new ApplyArea());

    /** An area of the API: it registers a handler for each of its request types. */
    public interface Area {
        void register(PluginServer server);
    }

    /** Answers one request type. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    /** Answers one request type with a file's bytes. */
    public interface FileHandler {
        byte[] handle(Request request);
    }

    /** A request: its type, its parameters (device info and body merged) and its signed-in user. */
    public final class Request {
        public final String type;
        public final JsonObject params;
        public final String token;

        Request(String type, JsonObject params, String token) {
            this.type = type;
            this.params = params;
            this.token = token;
        }

        public String param(String key) {
            JsonElement value = params.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        /** The signed-in user's id (by the profile id, else by the visit), or null without a session. */
        public String userId() {
            return token == null ? visits.get(param("visit_id")) : sessions.get(token);
        }

        /** The signed-in user's entry of the users data, or null without a session. */
        public JsonObject user() {
            String userId = userId();
            return userId == null ? null : users.getAsJsonObject(userId);
        }
    }

    private static final String URL_PROPERTY = "stubservers.plugin.url";
    final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    final Map<String, FileHandler> files = new ConcurrentHashMap<>();
    /** Session token → user id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Visit id → user id, for the requests that carry no profile id. */
    public final Map<String, String> visits = new ConcurrentHashMap<>();
    public final JsonObject users;
    private final PrivateKey key;
    private final byte[] certificate;

    private PluginServer() throws Exception {
        users = merged("stubs/data/plugin/users");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/data/plugin/rsa.p12"))) {
            store.load(in, "stubstub".toCharArray());
        }
        key = (PrivateKey) store.getKey("plugin", "stubstub".toCharArray());
        certificate = store.getCertificate("plugin").getEncoded();
        for (Area area : AREAS) area.register(this);
    }

    /** The server's base URL (http://127.0.0.1:port), started once per JVM. */
    public static synchronized String url() throws Exception {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) return url;
        PluginServer plugin = new PluginServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", plugin::serve);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "plugin-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    public void on(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** A request type answered with a file (its bytes as the body). */
    public void onFile(String type, FileHandler handler) {
        files.put(type, handler);
    }

    /** A value the plug-in encrypted with the certificate (Base64 of RSA, with or without PKCS#1 padding). */
    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] raw = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
            int start = 0;
            if (raw.length > 2 && raw[0] == 0 && raw[1] == 2) {
                start = 2;
                while (start < raw.length && raw[start] != 0) start++;
                start++;
            } else {
                while (start < raw.length && raw[start] == 0) start++;
            }
            return new String(raw, start, raw.length - start, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts a session for the user and gives its token. */
    public String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    /** An answer with this code, action and message. */
    public static JsonObject answer(String code, String action, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.addProperty("action", action);
        message.addProperty("message", text);
        JsonObject answer = new JsonObject();
        answer.add("message", message);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/config.json")) {
                // The path is /{client}/{release}/{platform}/config.json; only known clients have one.
                String client = path.split("/")[1];
                if (read(Paths.get("stubs/data/plugin/clients.json")).has(client)) {
                    JsonObject config = config();
                    // A client's own folder (its programs' features) goes over the shared files.
                    if (Files.isDirectory(Paths.get("stubs/data/plugin/config", client))) merge(config, merged("stubs/data/plugin/config/" + client));
                    // Links in the config to this server's own documents name it ${pluginHost}.
                    send(exchange, 200, JsonParser.parseString(config.toString()
                            .replace("${pluginHost}", System.getProperty(URL_PROPERTY))).getAsJsonObject());
                } else {
                    JsonObject error = new JsonObject();
                    error.addProperty("apiError", "No config for client " + client);
                    send(exchange, 404, error);
                }
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] file = Files.readAllBytes(Paths.get("stubs/data/plugin", path));
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            if (path.equals("/tipf.cer")) {
                exchange.sendResponseHeaders(200, certificate.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(certificate);
                }
                return;
            }
            if (path.startsWith("/terms/")) {
                // The terms documents the config links to (stubs/data/plugin/terms/).
                byte[] document = Files.readAllBytes(Paths.get("stubs/data/plugin/terms", path.substring(7)));
                exchange.getResponseHeaders().add("Content-Type", "application/pdf");
                exchange.sendResponseHeaders(200, document.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(document);
                }
                return;
            }
            String type = path.substring(path.lastIndexOf('/') + 1);
            JsonObject params = new JsonObject();
            // Some parameters go as headers (ApiRequest.addParameter): they count as parameters too.
            exchange.getRequestHeaders().forEach((key, values) -> params.addProperty(key.toLowerCase(), values.get(0)));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                for (JsonElement part : JsonParser.parseString(body).getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> entry : part.getAsJsonObject().entrySet()) {
                        params.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            JsonElement profileId = params.get("gps_syf_profileid");
            if (files.containsKey(type)) {
                byte[] file = files.get(type).handle(new Request(type, params, profileId == null ? null : profileId.getAsString()));
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            Handler handler = handlers.get(type);
            JsonObject answer = handler == null ? answer("404", "", "Unknown request " + type)
                    : handler.handle(new Request(type, params, profileId == null ? null : profileId.getAsString()));
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            send(exchange, 500, answer("500", "", String.valueOf(e)));
        }
    }

    /** The config: every file of stubs/data/plugin/config/ merged, objects key by key. */
    static JsonObject config() throws IOException {
        return merged("stubs/data/plugin/config");
    }

    /** Every file of a folder merged, objects key by key, in name order. */
    static JsonObject merged(String folder) throws IOException {
        JsonObject config = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(folder), "*.json")) {
            List<Path> sorted = new ArrayList<>();
            files.forEach(sorted::add);
            sorted.sort(null);
            for (Path file : sorted) merge(config, read(file));
        }
        return config;
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
