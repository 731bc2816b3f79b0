package com.dordevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltavan.android.belk.test.RunningApp;
import com.velsalix.adflowsdk.adflow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ad flow jobs. The SDK's init cache is process-wide, so each test inits with its own referrer. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    private static RunningApp initialized(String referrer) throws Exception {
        RunningApp app = new RunningApp();
        assertTrue(app.call("FluentAdFlowSdkManager.initSdk", "[\"partner-demo\",\"https://shop.example/" + referrer + "\",0,0]").resolved);
        return app;
    }

    /** Creates a widget view with this tag, as JavaScript does. */
    private static void widget(RunningApp app, int tag, String props) throws Exception {
        app.call("UIManager.createView", "[" + tag + ",\"FluentAdFlowWidgetView\",1," + props + "]");
    }

    /** The telemetry events the server got (source sdk) whose field, a path of names, has this value; waits for count of them. */
    private static List<JsonObject> telemetry(int count, String value, String... field) throws Exception {
        List<JsonObject> events = new ArrayList<>();
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            events.clear();
            URL url = new URL(System.getProperty("adflow.telemetry.url") + "/metrics_v3");
            for (JsonElement sent : JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonArray()) {
                JsonObject object = sent.getAsJsonObject();
                for (int j = 0; j < field.length - 1 && object != null; j++) object = object.getAsJsonObject(field[j]);
                if (object != null && object.has(field[field.length - 1]) && value.equals(object.get(field[field.length - 1]).getAsString())
                        && "sdk".equals(sent.getAsJsonObject().get("source").getAsString())) {
                    events.add(sent.getAsJsonObject().getAsJsonObject("event"));
                }
            }
        }
        return events;
    }

    /** The events' names, sorted: telemetry is sent without waiting, so it may arrive in any order. */
    private static List<String> names(List<JsonObject> events) {
        List<String> names = new ArrayList<>();
        for (JsonObject event : events) names.add(event.get("eventName").getAsString());
        Collections.sort(names);
        return names;
    }

    private static JsonObject named(List<JsonObject> events, String name) {
        for (JsonObject event : events) if (event.get("eventName").getAsString().equals(name)) return event;
        throw new AssertionError("no " + name + " in " + events);
    }

    private static List<String> emitted(RunningApp app) {
        List<String> events = new ArrayList<>();
        for (Object[] call : app.newJsCalls()) events.add(call[0] + " " + call[1] + " " + call[2]);
        return events;
    }

    @Test
    public void initSdkCallsOkAfterTheInfoCallAndTheCachedInitHoldsADay() throws Exception {
        RunningApp app = initialized("init");
        String referer = "https://shop.example/init";
        assertEquals(Arrays.asList("sdk_initialized", "url-retrieved"), names(telemetry(2, referer, "event", "partnerData", "referer")));

        assertTrue(app.call("FluentAdFlowSdkManager.initSdk", "[\"partner-demo\",\"" + referer + "\",0,0]").resolved);
        assertEquals(2, telemetry(2, referer, "event", "partnerData", "referer").size());
    }

    @Test
    public void initSdkFailsWithTheCodeAndMessageWhenTheServerRefusesTheKey() throws Exception {
        RunningApp.Result result = new RunningApp().call("FluentAdFlowSdkManager.initSdk", "[\"unknown-key\",\"https://shop.example/refused\",0,0]");
        assertFalse(result.resolved);
        assertEquals(Arrays.asList(1002, "Unauthorized request"), result.value);
    }

    @Test
    public void withoutAReferrerTheAdUrlIsBuiltWithoutTheInfoCall() throws Exception {
        RunningApp app = new RunningApp();
        assertTrue(app.call("FluentAdFlowSdkManager.initSdk", "[\"partner-no-offers\",null,0,0]").resolved);
        widget(app, 2, "{\"params\":{\"viewId\":\"local\"}}");

        Uri page = app.framedPage(2);
        assertTrue(page.toString().startsWith(System.getProperty("adflow.leads.url") + "?FLOW=partner-no-offers&viewId=local&"));
        assertEquals(null, page.getQueryParameter("sourceid"));
    }

    @Test
    public void theWidgetLoadsTheAdPageWithThePartnerParamsAndItsProps() throws Exception {
        RunningApp app = initialized("widget");
        widget(app, 3, "{\"wrapperName\":\"rn-wrapper\",\"wrapperVersion\":\"9.9\",\"isScrollingEnabled\":true,"
                + "\"params\":{\"viewId\":\"home\",\"zip\":\"28202\",\"email\":\"a@b.example\"}}");

        Uri page = app.framedPage(3);
        assertEquals("partner-demo", page.getQueryParameter("FLOW"));
        assertEquals("app-home", page.getQueryParameter("sourceid"));
        assertEquals("28202", page.getQueryParameter("zip"));
        assertTrue(page.toString().endsWith("&email=a@b.example"));
        assertTrue(shadowOf(app.webView(3)).getLastLoadDataWithBaseURL().data.contains("scrolling=\"yes\""));

        String session = page.getQueryParameter("telemetrySessionId");
        app.page(3, "loaded");
        app.page(3, "data-ft-confirmed,2");
        List<JsonObject> sent = telemetry(3, session, "telemetrySessionId");
        assertEquals(Arrays.asList("partner-data-passed", "unit-displayed", "unit-launched"), names(sent));
        JsonObject partnerData = named(sent, "partner-data-passed");
        assertEquals("28202", partnerData.getAsJsonObject("partnerData").get("zip").getAsString());
        assertEquals("rn-wrapper 9.9", partnerData.get("sdkWrapperName").getAsString() + " " + partnerData.get("sdkWrapperVersion").getAsString());
        assertEquals(2, named(sent, "unit-displayed").get("offersAvailable").getAsInt());
    }

    /** A params value that is no string is left out, and the email keeps its '+'. */
    @Test
    public void aNumberInTheParamsIsLeftOutAndTheEmailKeepsItsPlus() throws Exception {
        RunningApp app = initialized("numbers");
        widget(app, 11, "{\"params\":{\"viewId\":\"home\",\"zip\":28202,\"email\":\"a+b@b.example\"}}");

        Uri page = app.framedPage(11);
        assertEquals("home", page.getQueryParameter("viewId"));
        assertEquals(null, page.getQueryParameter("zip"));
        assertEquals("a+b@b.example", page.getQueryParameter("email"));
    }

    /** The module's setParams and the view manager's command reach the view with that tag. */
    @Test
    public void setParamsReachesTheViewWithThatTag() throws Exception {
        RunningApp app = initialized("tags");
        widget(app, 4, "{\"params\":{\"viewId\":\"first\"}}");
        widget(app, 6, "{\"params\":{\"viewId\":\"other\"}}");

        app.call("FluentAdFlowSdkManager.setParams", "[4,{\"viewId\":\"second\",\"zip\":\"10001\"}]");
        assertEquals("second", app.framedPage(4).getQueryParameter("viewId"));
        assertEquals("10001", app.framedPage(4).getQueryParameter("zip"));
        assertEquals("other", app.framedPage(6).getQueryParameter("viewId"));
        // The view manager's setParams command (id 1) does the same.
        app.call("UIManager.dispatchViewManagerCommand", "[6,1,[{\"viewId\":\"third\"}]]");
        assertEquals("third", app.framedPage(6).getQueryParameter("viewId"));
    }

    @Test
    public void thePageEventsAreEmittedToJavaScript() throws Exception {
        RunningApp app = initialized("events");
        widget(app, 7, "{\"params\":{\"viewId\":\"w7\"}}");
        app.newJsCalls();
        WebView webView = app.webView(7);

        app.page(7, "data-ft-content-height,250");
        assertEquals(250 * webView.getResources().getDisplayMetrics().density, webView.getLayoutParams().height, 1);
        for (String event : new String[]{"data-ft-confirmed,2", "lm-internal-ad-launched", "lm-internal-ad-closed", "data-ft-exit"}) {
            app.page(7, event);
        }
        assertEquals(0, webView.getLayoutParams().height);
        assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit onAdFlowContainerHeightChanged w7$250.0",
                "RCTDeviceEventEmitter.emit onAdFlowContainerShow w7",
                "RCTDeviceEventEmitter.emit onInternalAdShown w7",
                "RCTDeviceEventEmitter.emit onInternalAdClosed w7",
                "RCTDeviceEventEmitter.emit onAdFlowContainerClosed w7"), emitted(app));
    }

    @Test
    public void aPageWithoutOffersStaysHiddenAndASilentOneClosesAfter15Seconds() throws Exception {
        RunningApp app = initialized("silent");
        widget(app, 9, "{\"params\":{\"viewId\":\"none\"}}");
        widget(app, 10, "{\"params\":{\"viewId\":\"silent\"}}");
        app.newJsCalls();

        app.page(9, "data-ft-confirmed,0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit onAdFlowContainerClosed silent"), emitted(app));
        assertEquals(Arrays.asList("partner-data-passed", "unit-no-offers"),
                names(telemetry(2, app.framedPage(9).getQueryParameter("telemetrySessionId"), "telemetrySessionId")));
        assertEquals(Arrays.asList("partner-data-passed", "unit-timeout"),
                names(telemetry(2, app.framedPage(10).getQueryParameter("telemetrySessionId"), "telemetrySessionId")));
    }

    @Test
    public void aLinkTapOpensThePopupWithItsTitleAndDoneClosesIt() throws Exception {
        RunningApp app = initialized("popup");
        widget(app, 8, "{\"params\":{\"viewId\":\"p\"}}");

        app.page(8, "link /offer?FLOW=partner-demo&id=0");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView page = popup.findViewById(R.id.wvPopup);
        assertEquals(System.getProperty("adflow.leads.url") + "offer?FLOW=partner-demo&id=0", shadowOf(page).getLastLoadedUrl());
        TextView title = popup.findViewById(R.id.tvTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(page.getTitle(), title.getText().toString());

        popup.findViewById(R.id.tvDone).performClick();
        assertFalse(popup.isShowing());
    }
}
