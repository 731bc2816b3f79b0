package com.solsario.inked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.startup.AppInitializer;

import com.soltavan.android.belk.test.DeepLinkHost;
import com.soltavan.android.belk.test.RunningApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubservers.DeepLinkServer;

/** The deep-link SDK as the host app calls it, against its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MIClientTest {
    private static final String LINKS = "http://127.0.0.1:" + DeepLinkServer.PORT;
    private RunningApp app;

    @Before
    public void startApp() throws Exception {
        app = new RunningApp();
    }

    private DeepLinkHost.Result call(String method, String args) throws Exception {
        return DeepLinkHost.call(app, method, args);
    }

    private static List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) names.add(event.optString("event", event.optString("type")));
        return names;
    }

    @Test
    public void initializerRunsAtAppStart() {
        assertTrue(AppInitializer.getInstance(RuntimeEnvironment.getApplication()).isEagerlyInitialized(MovableInitializer.class));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), MovableApp.Companion.getContext().getPackageName());
    }

    @Test
    public void startAuthenticatesAndLogsTheInstallOnce() throws Exception {
        call("start", "[]");
        call("start", "[]");
        int organic = 0;
        for (String event : DeepLinkServer.events()) {
            JSONObject properties = new JSONObject(event).optJSONObject("properties");
            if (properties != null && "organic".equals(properties.optString("sdk_install_type"))) organic++;
        }
        assertEquals(1, organic);
    }

    @Test
    public void eachEventIsPosted() throws Exception {
        call("start", "[]");
        List<JSONObject> posted = new ArrayList<>();
        posted.addAll(call("productViewed", "[{\"id\":\"p1\",\"price\":\"$1,299.99\"}]").posted);
        posted.addAll(call("categoryViewed", "[{\"id\":\"c1\"}]").posted);
        posted.addAll(call("productSearched", "[{\"query\":\"boots\"}]").posted);
        posted.addAll(call("productAdded", "[{\"id\":\"p1\"}]").posted);
        posted.addAll(call("productRemoved", "[{\"id\":\"p1\"}]").posted);
        posted.addAll(call("orderCompleted", "[{\"id\":\"o1\",\"products\":[{\"id\":\"p1\",\"quantity\":\"2\"}]}]").posted);
        posted.addAll(call("logEvent", "[\"wishlist\",{\"id\":\"p1\"}]").posted);
        assertEquals(List.of("product_viewed", "category_viewed", "product_searched", "product_added",
                "product_removed", "order_completed", "wishlist"), names(posted));
        assertEquals("1299.99", posted.get(0).getJSONObject("properties").getString("price"));
        assertEquals(2, posted.get(5).getJSONObject("properties").getJSONArray("products").getJSONObject(0).getInt("quantity"));
        assertEquals("custom", posted.get(6).getString("type"));
    }

    @Test
    public void anEventMissingItsRequiredFieldIsRefused() throws Exception {
        call("start", "[]");
        assertTrue(call("productViewed", "[{\"title\":\"Boot\"}]").posted.isEmpty());
        assertTrue(call("categoryViewed", "[{\"id\":\" \"}]").posted.isEmpty());
        assertTrue(call("productSearched", "[{\"url\":\"https://www.shop.example/s\"}]").posted.isEmpty());
        assertTrue(call("orderCompleted", "[{\"products\":[]}]").posted.isEmpty());
    }

    @Test
    public void setMIUSendsIdentifyOnlyAfterAnonymousEvents() throws Exception {
        call("start", "[]");
        call("setMIU", "[\"\"]");
        assertEquals("", call("logEvent", "[\"browse\",{}]").posted.get(0).getString("user_id"));
        List<JSONObject> identify = call("setMIU", "[\"u-7\"]").posted;
        assertEquals(List.of("identify"), names(identify));
        assertEquals("u-7", identify.get(0).getString("user_id"));
        assertTrue(call("setMIU", "[\"u-8\"]").posted.isEmpty());
    }

    @Test
    public void resolveUrlAsyncFollowsAWrappedLinkToItsDestination() throws Exception {
        call("start", "[]");
        DeepLinkHost.Result halted = call("resolveUrlAsync", "[\"" + LINKS + "/w/sale\"]");
        assertEquals("https://www.shop.example/sale?mi_u=anon-42&mi_hr=1&mi_rpk=spring-sale", halted.url);
        assertTrue(halted.onMainThread);
        assertEquals("belkapp://category/shoes?mi_u=anon-42", call("resolveUrlAsync", "[\"" + LINKS + "/w/shoes\"]").url);
        DeepLinkHost.Result plain = call("resolveUrlAsync", "[\"https://www.shop.example/about\"]");
        assertTrue(plain.called);
        assertNull(plain.url);
        // The sale link's rules pic key goes with the order.
        JSONObject order = call("orderCompleted", "[{\"id\":\"o2\"}]").posted.get(0);
        assertEquals("spring-sale", order.getJSONObject("context").getJSONObject("campaign").getString("rules_pic_key"));
    }

    @Test
    public void aFailedResolveStillCallsBack() throws Exception {
        assertEquals(LINKS + "/p/nope", call("resolveUrlAsync", "[\"" + LINKS + "/p/nope\"]").url);
        DeepLinkHost.Result unreachable = call("resolveUrlAsync", "[\"http://127.0.0.1:1/p/sale\"]");
        assertTrue(unreachable.called);
        assertNull(unreachable.url);
    }

    @Test
    public void pasteboardIsReadOncePerInstall() throws Exception {
        call("start", "[]");
        ClipboardManager clipboard = app.top().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", LINKS + "/w/gift"));
        DeepLinkHost.Result first = call("checkPasteboardOnInstall", "[]");
        assertEquals("https://www.shop.example/gift-cards?mi_pv=GIFT10&mi_hr=1", first.url);
        assertEquals("deferred", first.posted.get(0).getJSONObject("properties").getString("sdk_install_type"));
        // The link's mi_pv value is left on the clipboard.
        assertEquals("GIFT10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(call("checkPasteboardOnInstall", "[]").called);
    }
}
