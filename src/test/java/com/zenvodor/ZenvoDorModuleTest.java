package com.zenvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The campaign jobs, called as the JavaScript side calls them, against the server stand-in. The SDK
 * activates once per process, so each test runs in a sandbox of its own (a fresh process): Robolectric
 * makes one per instrumentation configuration, hence a different (empty) package named in each.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenvoDorModuleTest {
    private RunningApp app;
    private final List<String> events = new ArrayList<>();
    private final Map<String, Integer> seen = new HashMap<>();

    private void start() throws Exception {
        stubservers.StubServers.startAll();
        for (String path : new String[] {"events", "match", "offer_events", "log", "javascript/orders/update"}) {
            seen.put(path, new JSONArray(received(path)).length());
        }
        app = new RunningApp();
        app.call("ZenvoDor.activate", "[\"AB12C\",\"1.0\"]");
        until(() -> sent("events").contains("activated"));
    }

    /** What the campaign server got at that path since this test started. */
    private String sent(String path) {
        try {
            JSONArray all = new JSONArray(received(path));
            JSONArray fresh = new JSONArray();
            for (int i = seen.getOrDefault(path, 0); i < all.length(); i++) fresh.put(all.get(i));
            return fresh.toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.activate")
    public void activateLoadsTheSiteConfigAndActivates() throws Exception {
        start();
        assertTrue(sent("events").contains("\\\"e\\\":\\\"activated\\\""));
        assertFalse(events.toString(), emitted("ErrorReported"));
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.match")
    public void matchAssignsAGroupAndTheShownSliderIsReported() throws Exception {
        start();
        app.call("ZenvoDor.trackPageView", "[\"product\",\"/p/1\"]");
        until(() -> emitted("GroupAssigned"));
        assertTrue(events.toString().contains("group="));
        assertTrue(slider().getUrl().endsWith("/custom_assets/widget/product_tip.html/102"));
        bridge("loadComplete");
        until(() -> emitted("MessageShown"));
        assertTrue(events.toString().contains("message=SHOWN"));
        assertTrue(sent("offer_events").contains("offer-102"));
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.widget")
    public void widgetCallsNavigateAndAddToCart() throws Exception {
        start();
        app.call("ZenvoDor.trackPageView", "[\"product\",\"/p/2\"]");
        until(() -> slider() != null);
        // a product tracked once the session has started gives the page its carter
        app.call("ZenvoDor.trackProduct", "[[" + PRODUCT + "]]");
        app.waitFor(0.5);
        Object bridge = app.jsInterface("GranifySDK");
        bridge(bridge, "showProduct", "P-9", "S-9");
        bridge(bridge, "showCart");
        bridge(bridge, "addToCart");
        until(() -> emitted("AddCurrentProductToCart"));
        assertTrue(events.toString().contains("ProductNavigationCTA, {event=ProductNavigationCTA, productId=P-9, sku=S-9}"));
        assertTrue(emitted("CartNavigationCTA"));
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.tracking")
    public void trackingCallsSendTheirEvents() throws Exception {
        start();
        app.call("ZenvoDor.trackPageView", "[\"cart\",\"/cart\"]");
        app.call("ZenvoDor.trackCart", "[[" + PRODUCT + "],\"USD\"]");
        app.call("ZenvoDor.trackProduct", "[[" + PRODUCT + "]]");
        app.call("ZenvoDor.setCurrentProduct", "[\"S-1\",\"P-1\"]");
        app.call("ZenvoDor.trackOrder", "[{\"orderNumber\":\"O-77\",\"lineItemsTotal\":20,\"subtotal\":20,"
                + "\"totalTax\":1.5,\"totalShipping\":0,\"total\":21.5,\"lineItems\":[" + PRODUCT + "],\"discountCodes\":[{\"code\":\"FREESHIP\"}]}]");
        until(() -> sent("events").contains("track_order_end") && sent("javascript/orders/update").contains("O-77"));
        String sent = sent("events");
        for (String type : new String[] {"track_page_view_end", "track_cart_end", "track_product_end", "set_product_end"}) {
            assertTrue(type, sent.contains(type));
        }
        // the cart reaches the matching server, and with it the cart page's campaign
        until(() -> sent("match").contains("\"sku\":\"S-1\""));
        until(() -> slider() != null && slider().getUrl().endsWith("/cart_saver.html/101"));
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.showcampaign")
    public void showCampaignShowsThatCampaign() throws Exception {
        start();
        app.call("ZenvoDor.trackPageView", "[\"search\",\"/search?q=shoes\"]");
        app.call("ZenvoDor.showCampaign", "[\"103\"]");
        until(() -> slider() != null && slider().getUrl().endsWith("/custom_assets/widget/new_arrivals.html/103"));
        assertTrue(sent("match").contains("\"force_matching\":\"103\""));
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.restriction")
    public void restrictionKeepsCampaignsFromShowing() throws Exception {
        start();
        app.call("ZenvoDor.setRestrictionState", "[0]");
        app.call("ZenvoDor.trackPageView", "[\"product\",\"/p/3\"]");
        until(() -> slider() != null);
        int acks = sent("offer_events").split("ack").length;
        bridge("loadComplete");
        app.waitFor(3);
        assertFalse(dialogShowing());
        assertFalse(emitted("MessageShown"));
        assertEquals(acks, sent("offer_events").split("ack").length);

        app.call("ZenvoDor.setRestrictionState", "[1]");
        until(() -> emitted("MessageShown"));
        assertTrue(dialogShowing());
    }

    @Test
    @Config(instrumentedPackages = "com.zenvodor.process.log")
    public void logReachesTheLogEndpoint() throws Exception {
        start();
        app.call("ZenvoDor.log", "[\"checkout button missing\",\"error\"]");
        until(() -> sent("log").contains("checkout button missing"));
        JSONArray logs = new JSONArray(sent("log"));
        boolean found = false;
        for (int i = 0; i < logs.length(); i++) {
            org.json.JSONArray entries = logs.getJSONObject(i).getJSONArray("logs");
            found |= entries.getJSONObject(0).toString().contains("checkout button missing");
        }
        assertTrue(found);
    }

    private static final String PRODUCT = "{\"sku\":\"S-1\",\"productId\":\"P-1\",\"title\":\"Shoe\",\"price\":20,"
            + "\"regularPrice\":25,\"quantity\":1}";

    /** The slider's WebView, or null while there is none. */
    private WebView slider() {
        try {
            app.jsInterface("GranifySDK");
        } catch (IllegalStateException none) {
            return null;
        }
        DialogFragment slider = (DialogFragment) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("GranifySlider");
        return slider == null || slider.getView() == null ? null : findWebView(slider.getView());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private boolean dialogShowing() {
        DialogFragment slider = (DialogFragment) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("GranifySlider");
        return slider != null && slider.getDialog() != null && slider.getDialog().isShowing();
    }

    /** Calls the slider's GranifySDK bridge as the widget page's script does. */
    private void bridge(String method) throws Exception {
        bridge(app.jsInterface("GranifySDK"), method);
    }

    private void bridge(Object bridge, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.invoke(bridge, args);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    private boolean emitted(String name) {
        for (Object[] call : app.newJsCalls()) events.add(call[1] + ", " + call[2]);
        for (String event : events) if (event.startsWith(name + ",")) return true;
        return false;
    }

    private void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) app.waitFor(0.1);
        assertTrue("timed out; events: " + events, condition.getAsBoolean());
    }

    /** What the campaign server got at that path, as JSON text. */
    static String received(String path) {
        try (InputStream in = new URL("https://127.0.0.1:18720/stub/received/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
