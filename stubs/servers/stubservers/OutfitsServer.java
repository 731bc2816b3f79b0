// Stand-in for the outfits API and its tracking endpoint (the data, tracking and device-metrics
// hosts of com.melrifen.styliticsdata), on 127.0.0.1:18730. It serves each client's outfits,
// replacement items and experience config from stubs/data/outfits.json, filtered as the request
// asks, and records the engagement, purchase, device-metric and crash events it is sent; GET
// /recorded/{engagements|purchases|device-metrics|crashes} lists them.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class OutfitsServer {
    private final JsonObject clients;
    private final Map<String, JsonArray> recorded = new HashMap<>();

    private OutfitsServer(JsonObject clients) {
        this.clients = clients;
    }

    static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18730), 0);
        } catch (BindException startedInAnotherSandbox) {
            return;
        }
        OutfitsServer outfits = new OutfitsServer(JsonParser.parseString(
                Files.readString(Paths.get("stubs/data/outfits.json"))).getAsJsonObject());
        server.createContext("/", outfits::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "outfits-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject client = clients.has(String.valueOf(query.get("username")))
                ? clients.getAsJsonObject(query.get("username")) : null;
        if (path.equals("/api/outfits")) {
            if (client == null) {
                send(exchange, 404, error("Unknown client " + query.get("username")));
                return;
            }
            JsonArray outfits = new JsonArray();
            for (JsonElement outfit : client.getAsJsonArray("outfits")) {
                if (hasItem(outfit.getAsJsonObject(), query.get("item_number"), query.getOrDefault("item_number_type", "remote_id"))) {
                    outfits.add(outfit);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("outfits", outfits);
            answer.add("account_id", client.get("account_id"));
            answer.add("localization_version", client.get("localization_version"));
            send(exchange, 200, answer);
        } else if (path.equals("/api/items/replacements")) {
            JsonObject answer = new JsonObject();
            for (String id : query.getOrDefault("ids", "").split(",")) {
                for (String name : clients.keySet()) {
                    JsonObject replacements = clients.getAsJsonObject(name).getAsJsonObject("replacements");
                    if (replacements.has(id.trim())) answer.add(id.trim(), replacements.get(id.trim()));
                }
            }
            send(exchange, 200, answer);
        } else if (path.startsWith("/api/experiences/")) {
            send(exchange, 200, client == null ? new JsonObject() : client.get("experiences"));
        } else if (exchange.getRequestMethod().equals("POST") && kind(path) != null) {
            JsonElement event = JsonParser.parseString(body);
            if (event.isJsonObject() && exchange.getRequestHeaders().containsKey("x-api-key")) {
                event.getAsJsonObject().addProperty("x-api-key", exchange.getRequestHeaders().getFirst("x-api-key"));
            }
            synchronized (recorded) {
                JsonArray events = recorded.computeIfAbsent(kind(path), k -> new JsonArray());
                if (event.isJsonArray()) events.addAll(event.getAsJsonArray());
                else events.add(event);
            }
            System.out.println("  outfits server: " + kind(path) + " " + event);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (path.startsWith("/recorded/")) {
            synchronized (recorded) {
                send(exchange, 200, recorded.getOrDefault(path.substring("/recorded/".length()), new JsonArray()));
            }
        } else {
            send(exchange, 404, error("No such endpoint " + path));
        }
    }

    /** An outfit is kept when one of its items has the asked number in the asked field (all are kept when none is asked). */
    private static boolean hasItem(JsonObject outfit, String itemNumber, String itemNumberType) {
        if (itemNumber == null) return true;
        for (JsonElement item : outfit.getAsJsonArray("items")) {
            JsonElement value = item.getAsJsonObject().get(itemNumberType);
            if (value != null && !value.isJsonNull() && value.getAsString().equals(itemNumber)) return true;
        }
        return false;
    }

    private static String kind(String path) {
        switch (path) {
            case "/api/engagements": return "engagements";
            case "/api/purchases": return "purchases";
            case "/mobile-sdk-metrics": return "device-metrics";
            case "/api/crashes": return "crashes";
            default: return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
