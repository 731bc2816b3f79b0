// Stand-in for the ad flow service (can't be had here), on 127.0.0.1:18740: {apiKey}/info answers the
// partner's ad page address from stubs/data/adflow/partners.json (an unknown key is refused, 401); the
// ad page lists the partner's offers and posts its events to the page that frames it, as the SDK's
// bridge expects; each offer has its own page; /metrics_v3 keeps the telemetry events POSTed to it (a
// GET lists them). The SDK reaches it through the adflow.*.url system properties set here.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class AdFlowServer {
    static final int PORT = 18740;
    private static final JsonArray events = new JsonArray();

    static void start() throws IOException {
        String address = "http://127.0.0.1:" + PORT;
        System.setProperty("adflow.api.url", address + "/api/");
        System.setProperty("adflow.leads.url", address + "/");
        System.setProperty("adflow.telemetry.url", address);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // already serving: started from another Robolectric sandbox of this JVM
        }
        JsonObject partners;
        try (FileReader reader = new FileReader("stubs/data/adflow/partners.json")) {
            partners = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.createContext("/api/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length != 4 || !path[3].equals("info") || !partners.has(path[2])) {
                send(exchange, 401, "application/json", "{\"error\":\"unknown api key\"}");
                return;
            }
            JsonObject partner = partners.getAsJsonObject(path[2]);
            JsonObject info = new JsonObject();
            info.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/?FLOW=" + path[2]
                    + "&sourceid=" + partner.get("sourceid").getAsString() + "&configid=" + partner.get("configid").getAsString()
                    + "&implementationType=" + partner.get("implementationType").getAsString());
            send(exchange, 200, "application/json", info.toString());
        });
        server.createContext("/metrics_v3", exchange -> {
            synchronized (events) {
                if (exchange.getRequestMethod().equals("POST")) {
                    JsonObject event = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    event.addProperty("source", query(exchange).get("source"));
                    events.add(event);
                    JsonObject sent = event.getAsJsonObject("event");
                    System.out.println("ad flow server: telemetry " + sent.get("eventName") + " from " + sent.get("partnerId"));
                    send(exchange, 200, "application/json", "{}");
                } else {
                    send(exchange, 200, "application/json", events.toString());
                }
            }
        });
        server.createContext("/offer", exchange -> {
            Map<String, String> query = query(exchange);
            JsonObject partner = partners.getAsJsonObject(query.get("FLOW"));
            JsonArray offers = partner == null ? new JsonArray() : partner.getAsJsonArray("offers");
            int id = Integer.parseInt(query.getOrDefault("id", "-1"));
            if (id < 0 || id >= offers.size()) {
                send(exchange, 404, "text/html", "<html><body>No such offer</body></html>");
                return;
            }
            JsonObject offer = offers.get(id).getAsJsonObject();
            String title = offer.get("title").getAsString();
            send(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + offer.get("text").getAsString() + "</p></body></html>");
        });
        server.createContext("/", exchange -> {
            String key = query(exchange).get("FLOW");
            if (key == null || !partners.has(key)) {
                send(exchange, 404, "text/html", "<html><body>No such ad flow</body></html>");
                return;
            }
            JsonArray offers = partners.getAsJsonObject(key).getAsJsonArray("offers");
            StringBuilder page = new StringBuilder("<html><head><title>Offers</title><script>"
                    + "function send(event) { parent.postMessage(event, '*'); }"
                    + "onload = function () { send('data-ft-content-height,' + document.body.scrollHeight);"
                    + " send('data-ft-confirmed," + offers.size() + "'); };</script></head><body>");
            for (int i = 0; i < offers.size(); i++) {
                JsonObject offer = offers.get(i).getAsJsonObject();
                page.append("<details ontoggle=\"send(this.open ? 'lm-internal-ad-launched' : 'lm-internal-ad-closed')\"><summary>")
                        .append(offer.get("title").getAsString()).append("</summary><p>").append(offer.get("text").getAsString())
                        .append("</p><a href=\"/offer?FLOW=").append(key).append("&amp;id=").append(i).append("\">See the offer</a></details>");
            }
            page.append("<button onclick=\"send('data-ft-exit')\">Close</button></body></html>");
            send(exchange, 200, "text/html", page.toString());
        });
        server.start();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
