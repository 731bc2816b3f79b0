package com.garravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.soltavan.android.belk.test.RunningApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The outfits module against the outfits server's stand-in. The SDK is configured once per process,
 * as on a device, so the test before configure runs first (by name).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MelrifenModuleTest {
    private static final String CONFIGURE = "[{\"client\":\"demo-store\",\"apiKey\":\"key-1\",\"staging\":true}]";
    private static final String FILTER = "[{\"username\":\"demo-store\",\"itemNumber\":\"%s\",\"itemNumberType\":\"remote_id\"}]";

    private static RunningApp configured() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Melrifen.configure", CONFIGURE);
        return app;
    }

    /** What the stand-in recorded of one kind, read where the app's manifest places the tracking host. */
    private static JSONArray recorded(String kind) throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        String host = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("tracking-staging.example");
        try (InputStream in = new URL(host + "/recorded/" + kind).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject last(String kind, String key, Object value) throws Exception {
        for (int wait = 0; wait < 50; wait++) {
            JSONArray events = recorded(kind);
            for (int i = events.length() - 1; i >= 0; i--) {
                if (String.valueOf(value).equals(events.getJSONObject(i).opt(key) + "")) return events.getJSONObject(i);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + kind + " with " + key + "=" + value + " in " + recorded(kind));
    }

    @Test
    public void aCallBeforeConfigureRejects() throws Exception {
        RunningApp app = new RunningApp();
        RunningApp.Result outfits = app.call("Melrifen.getOutfits", String.format(FILTER, "SKU-100"));
        assertTrue(outfits.settled);
        assertFalse(outfits.resolved);
        assertTrue(outfits.value.toString().contains("Client name should not be empty."));
        assertFalse(app.call("Melrifen.trackPurchase", "[\"O-0\",\"USD\",[]]").resolved);
    }

    @Test
    public void configureTakesTheFirstClientAndItsKey() throws Exception {
        RunningApp app = configured();
        app.call("Melrifen.configure", "[{\"client\":\"harbor-goods\",\"apiKey\":\"key-2\",\"staging\":true}]");
        JSONObject metrics = last("device-metrics", "x-api-key", "key-1");
        assertEquals("demo-store", metrics.getString("account_name"));
        assertEquals("data-api-staging.example", metrics.getJSONObject("sdk_parameters")
                .getJSONObject("data_sdk_parameters").getString("data_apis_host"));
        assertTrue(app.call("Melrifen.trackPurchase", "[\"O-1\",\"USD\",[]]").resolved);
        assertEquals("demo-store", last("purchases", "order_id", "O-1").getString("client"));
    }

    @Test
    public void getOutfitsResolvesTheOutfitsWithPicturesThatHoldTheItem() throws Exception {
        RunningApp.Result result = configured().call("Melrifen.getOutfits", String.format(FILTER, "SKU-100"));
        JSONObject outfits = new JSONObject((String) result.value);
        assertEquals(4101, outfits.getInt("accountId"));
        JSONArray list = outfits.getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(9001, list.getJSONObject(0).getInt("id"));
        assertEquals(9002, list.getJSONObject(1).getInt("id"));
        String requestId = list.getJSONObject(0).getString("requestId");
        assertEquals(requestId, list.getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("requestId"));
        JSONObject load = last("engagements", "pdp_item_remote_id", "SKU-100");
        assertEquals("visit", load.getString("action"));
        assertEquals(501, load.getInt("pdp_item_id"));
        assertEquals("https://shop.example/p/SKU-100", load.getString("page_url"));
    }

    @Test
    public void getOutfitsOfAnUnknownClientRejectsWithTheServersError() throws Exception {
        RunningApp.Result result = configured().call("Melrifen.getOutfits",
                "[{\"username\":\"nobody\",\"itemNumber\":\"SKU-100\",\"itemNumberType\":\"remote_id\"}]");
        assertFalse(result.resolved);
        assertTrue(result.value.toString().contains("Unknown client nobody"));
    }

    @Test
    public void getReplacementsResolvesTheAskedItemsReplacements() throws Exception {
        RunningApp.Result result = configured().call("Melrifen.getReplacements", "[{\"ids\":\"502,999\",\"requestId\":\"r-1\"}]");
        JSONObject items = new JSONObject((String) result.value).getJSONObject("items");
        assertEquals(1, items.length());
        assertEquals(601, items.getJSONArray("502").getJSONObject(0).getInt("itemId"));
        assertEquals(602, items.getJSONArray("502").getJSONObject(1).getInt("itemId"));
    }

    @Test
    public void trackEngagementSendsTheTrackingInfoOfItsRequest() throws Exception {
        RunningApp app = configured();
        JSONObject outfit = new JSONObject((String) app.call("Melrifen.getOutfits", String.format(FILTER, "SKU-300")).value)
                .getJSONArray("list").getJSONObject(0);
        JSONObject item = outfit.getJSONArray("items").getJSONObject(0);
        String args = new JSONArray().put("CLICK").put(outfit.toString()).put(JSONObject.NULL).put(JSONObject.NULL).put(3).toString();
        assertEquals(true, app.call("Melrifen.trackEngagement", args).value);
        JSONObject click = last("engagements", "outfit_position", 3);
        assertEquals("click", click.getString("action"));
        assertEquals("outfit", click.getString("subject"));
        assertEquals(9002, click.getInt("outfit_id"));
        assertEquals(4101, click.getInt("account_id"));
        assertEquals(503, click.getInt("pdp_item_id"));

        args = new JSONArray().put("SWAP").put(outfit.toString()).put(item.toString())
                .put("{\"itemId\":603,\"requestId\":\"" + item.getString("requestId") + "\"}").put(0).toString();
        assertEquals(true, app.call("Melrifen.trackEngagement", args).value);
        JSONObject swap = last("engagements", "swapped_item_id", 603);
        assertEquals(503, swap.getInt("item_id"));
        assertEquals(503, swap.getInt("pdp_item_id"));
    }

    @Test
    public void trackEngagementRejectsAnUnknownEventAndMissingData() throws Exception {
        RunningApp app = configured();
        assertTrue(app.call("Melrifen.trackEngagement", "[\"hover\",null,null,\"{}\",0]").value.toString()
                .contains("Unsupported event name"));
        assertTrue(app.call("Melrifen.trackEngagement", "[\"HOVER\",null,null,\"{}\",0]").value.toString()
                .contains("Not enough data"));
    }

    @Test
    public void trackPurchaseSendsThePricedItemsOfTheOrder() throws Exception {
        RunningApp.Result result = configured().call("Melrifen.trackPurchase", "[\"O-2\",\"EUR\",["
                + "\"{\\\"itemId\\\":\\\"503\\\",\\\"remoteId\\\":\\\"SKU-300\\\",\\\"price\\\":120.0}\","
                + "\"{\\\"itemId\\\":\\\"501\\\",\\\"price\\\":48.5}\",\"{\\\"itemId\\\":\\\"502\\\"}\"]]");
        assertEquals(true, result.value);
        JSONObject purchase = last("purchases", "order_id", "O-2");
        assertEquals("EUR", purchase.getString("currency"));
        assertEquals(168.5, purchase.getDouble("order_total"), 0);
        assertEquals("[\"503\",\"501\"]", purchase.getJSONArray("item_ids").toString());
    }
}
