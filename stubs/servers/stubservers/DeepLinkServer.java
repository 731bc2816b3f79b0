// Stand-in for the deep-link SDK's servers (com.solsario.inked): the behavioral verification that
// gives an events endpoint and token for a known API key (stubs/data/deeplinks/api_keys.txt), the
// events endpoint that keeps what is posted with a token it gave, and the link service whose
// wrapped links redirect to the destinations in stubs/data/deeplinks/links.txt.
package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DeepLinkServer {
    public static final int PORT = 18750;
    private static final Map<String, Integer> companies = new HashMap<>();
    private static final Map<String, String> links = new HashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    static void start() throws IOException {
        for (String[] row : rows("api_keys.txt")) companies.put(row[0], Integer.valueOf(row[1]));
        for (String[] row : rows("links.txt")) links.put(row[0], row[1]);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyStarted) {
            return;
        }
        server.createContext("/behavioral_verification", DeepLinkServer::verify);
        server.createContext("/events", DeepLinkServer::event);
        server.createContext("/w/", exchange -> redirect(exchange, links.containsKey(code(exchange)) ? base(exchange) + "/p/" + code(exchange) : null));
        server.createContext("/p/", exchange -> redirect(exchange, links.get(code(exchange))));
        server.start();
    }

    /** The JSON bodies of the events posted so far, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private static void verify(HttpExchange exchange) throws IOException {
        JsonObject identity = json(body(exchange));
        Integer company = identity != null && identity.has("api_key") ? companies.get(identity.get("api_key").getAsString()) : null;
        if (company == null) {
            send(exchange, 401, "{\"error\":\"unknown api key\"}");
            return;
        }
        String identifier = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        synchronized (DeepLinkServer.class) {
            tokens.put(identifier + ":" + token, company);
        }
        JsonObject data = new JsonObject();
        data.addProperty("behavioral_enabled", true);
        data.addProperty("behavioral_endpoint_api_token", token);
        data.addProperty("behavioral_endpoint_api_token_identifier", identifier);
        data.addProperty("behavioral_endpoint_url", base(exchange) + "/events");
        data.addProperty("company_id", company);
        JsonObject traits = new JsonObject();
        traits.add("data", data);
        send(exchange, 200, traits.toString());
    }

    private static void event(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : "";
        String body = body(exchange);
        synchronized (DeepLinkServer.class) {
            if (!exchange.getRequestMethod().equals("POST") || !tokens.containsKey(credentials)) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            if (json(body) == null) {
                send(exchange, 400, "{\"error\":\"not a JSON object\"}");
                return;
            }
            events.add(body);
        }
        send(exchange, 200, "{\"status\":\"ok\"}");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        if (location == null) {
            send(exchange, 404, "no such link");
            return;
        }
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static String code(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.indexOf('/', 1) + 1);
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notAnObject) {
            return null;
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/deeplinks", file))) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split("\\s+", 2));
        }
        return rows;
    }
}
