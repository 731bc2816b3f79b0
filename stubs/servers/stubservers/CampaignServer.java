// Stand-in for the campaign SDK's servers: the site-config server, the matching server (match,
// events, log, metric, offer events, order updates) and the asset server's widget page, in one
// HTTPS server on 127.0.0.1 (the SDK puts "https:" before the hosts it is given). Sites and their
// campaigns come from stubs/data/garnora/sites.json; what the SDK sends is kept per path.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CampaignServer {
    public static final int PORT = 18720;
    private static final String DATA = "stubs/data/garnora/";

    private final JSONObject sites;
    /** Bodies received, per path ("/events", "/log", ...), in order. */
    private final Map<String, JSONArray> received = new HashMap<>();
    /** What the server knows of each visitor (by uuid): session, page, cart, group, acks. */
    private final Map<String, JSONObject> visitors = new HashMap<>();

    private CampaignServer(JSONObject sites) {
        this.sites = sites;
    }

    /** Starts the server; the JVM's HTTPS connections then trust its certificate. */
    public static void start() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DATA + "stub-tls.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        CampaignServer handler = new CampaignServer(new JSONObject(
                new String(Files.readAllBytes(Paths.get(DATA + "sites.json")), StandardCharsets.UTF_8)));
        server.createContext("/", handler::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/stub/received/")) {
                JSONArray bodies = received.get("/" + path.substring("/stub/received/".length()));
                reply(exchange, 200, "application/json", bodies == null ? "[]" : bodies.toString());
                return;
            }
            if (path.startsWith("/api/config/")) {
                JSONObject site = sites.optJSONObject(path.substring("/api/config/".length()));
                if (site == null) reply(exchange, 404, "application/json", "{\"error\":\"unknown site\"}");
                else reply(exchange, 200, "application/json", config(site, exchange).toString());
                return;
            }
            if (path.startsWith("/custom_assets/widget/")) {
                reply(exchange, 200, "text/html", widgetPage(path));
                return;
            }
            JSONObject request = new JSONObject(body);
            received.computeIfAbsent(path, p -> new JSONArray()).put(request);
            switch (path) {
                case "/match": reply(exchange, 200, "application/json", match(request).toString()); break;
                case "/events": case "/metric": reply(exchange, 200, "application/json", "{}"); break;
                case "/log": reply(exchange, 200, "application/json", "{\"sent\":1}"); break;
                case "/offer_events": reply(exchange, 200, "application/json", offerEvent(request).toString()); break;
                case "/javascript/orders/update": reply(exchange, 200, "application/json", "{\"order_updated\":1}"); break;
                default: reply(exchange, 404, "application/json", "{}");
            }
        } catch (Exception e) {
            reply(exchange, 500, "application/json", JSONObject.quote(String.valueOf(e)));
        }
    }

    /** The site's config: the hosts are this server, every event type is sent. */
    private static JSONObject config(JSONObject site, HttpExchange exchange) throws Exception {
        String host = "//" + exchange.getRequestHeaders().getFirst("Host");
        JSONObject config = new JSONObject().put("matchingHost", host).put("assetHost", host)
                .put("customValues", site.optJSONObject("customValues"));
        for (String type : new String[] {"group_assignments", "message_shown", "order_tracking", "activation",
                "shopper_id_cleared", "product_set", "restriction_state_set", "shopper_id_set", "campaign_shown",
                "cart_tracking", "page_view_tracking", "product_tracking", "wishlist_tracking"}) {
            config.put("send_" + type + "_to_events", true);
        }
        return config;
    }

    /**
     * The match request carries only what changed since the last one: the visitor's page, cart,
     * site state and forced campaign are kept here. A visitor without a session (or asking for a
     * reset) starts one; the group is the client's or one of the site's; the campaign is the forced
     * one, else the first whose page types and cart rule fit.
     */
    private JSONObject match(JSONObject request) throws Exception {
        JSONObject site = sites.getJSONObject(request.getString("sid"));
        JSONObject visitor = visitors.computeIfAbsent(request.getString("id"), id -> new JSONObject());
        for (String key : new String[] {"pt", "p", "cc", "ssd", "force_matching", "mg"}) {
            if (request.has(key)) visitor.put(key, request.get(key));
        }
        JSONObject response = new JSONObject().put("ct", System.currentTimeMillis());
        if (!visitor.has("s") || request.optBoolean("reset_session")) {
            long session = System.currentTimeMillis();
            visitor.put("s", session).remove("group");
            response.put("nss", 1).put("s", session);
        }
        response.put("ss", visitor.getLong("s"));
        if (!visitor.has("group")) {
            JSONArray groups = site.getJSONArray("groups");
            visitor.put("group", visitor.has("mg") ? visitor.getInt("mg")
                    : groups.getInt(Math.floorMod(request.getString("id").hashCode(), groups.length())));
        }
        response.put("mg", visitor.getInt("group"));
        JSONObject campaign = chooseCampaign(site, visitor);
        JSONObject visibility = new JSONObject();
        if (campaign != null) {
            response.put("campaign", campaign);
            visibility.put(campaign.getString("offer_id"), true);
        }
        response.put("d", visibility);
        JSONObject shown = (JSONObject) visitor.remove("shown");
        if (shown != null) response.put("sns", shown);
        return response;
    }

    private static JSONObject chooseCampaign(JSONObject site, JSONObject visitor) throws Exception {
        JSONArray campaigns = site.getJSONArray("campaigns");
        String forced = visitor.optString("force_matching", null);
        JSONArray cart = visitor.has("cc") ? visitor.getJSONObject("cc").optJSONArray("items") : null;
        boolean cartEmpty = cart == null || cart.length() == 0;
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            if (forced != null) {
                if (forced.equals(String.valueOf(campaign.getInt("id")))) return campaign;
                continue;
            }
            String rule = campaign.optString("cart", "any");
            boolean cartFits = rule.equals("any") || (rule.equals("empty") == cartEmpty);
            if (cartFits && contains(campaign.getJSONArray("page_types"), visitor.optString("pt"))) return campaign;
        }
        return null;
    }

    /** An acknowledged offer was shown: the visitor's next match reports it (sns). */
    private JSONObject offerEvent(JSONObject request) throws Exception {
        JSONArray events = request.optJSONArray("events");
        if (events != null && contains(events, "ack")) {
            visitors.computeIfAbsent(request.getString("uuid"), id -> new JSONObject()).put("shown",
                    new JSONObject().put("cid", request.getInt("cid")).put("did", request.getString("oid")).put("ms", true));
        }
        return new JSONObject().put("ack", 1);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.opt(i))) return true;
        return false;
    }

    /** A plain widget page: it tells the SDK it has loaded and offers the campaign's actions. */
    private static String widgetPage(String path) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<p id=\"campaign\">" + path.substring("/custom_assets/widget/".length()) + "</p>"
                + "<button onclick=\"GranifySDK.showCart()\">View cart</button>"
                + "<button onclick=\"GranifySDK.showProduct(this.dataset.product, this.dataset.sku)\""
                + " data-product=\"P-1\" data-sku=\"S-1\">See product</button>"
                + "<button onclick=\"GranifySDK.addToCart()\">Add to cart</button>"
                + "<button onclick=\"GranifySDK.closeWidget()\">Close</button>"
                + "<script>GranifySDK.log('widget ' + GranifySDK.getLayoutType() + ' on ' + GranifySDK.getPageType(), 'info', true);"
                + "GranifySDK.loadComplete();</script></body></html>";
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
