package com.jalnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnera.androidsdk.AttentiveEventTracker;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttentiveModuleTest {
    private static final String ITEM = "{\"productId\":\"P1\",\"productVariantId\":\"V1\",\"quantity\":2,\"name\":\"Shirt\","
            + "\"image\":\"https://img/p1.jpg\",\"deepLink\":\"belk://p/P1\",\"price\":{\"price\":\"19.99\",\"currency\":\"USD\"}}";
    private static final String RECORDED_ITEM = "Item(productId=P1, productVariantId=V1, price=Price(price=19.99, currency=USD), "
            + "quantity=2, name=Shirt, productImage=https://img/p1.jpg)";
    private final AttentiveEventTracker tracker = AttentiveEventTracker.getInstance();

    @Test
    public void callsBeforeInitializeAreIgnoredAndInitializeRunsOnce() throws Exception {
        RunningApp app = new RunningApp();
        int recorded = tracker.getEvents().size();
        app.call("Attentive.addedToCart", "[" + ITEM + "]");
        assertEquals(recorded, tracker.getEvents().size());

        RunningApp.Result failed = app.call("Attentive.initializeSDK", "[\"\", false]");
        assertEquals("{code=FAILED INITIALIZATION, message=Failed to initialize SDK}", failed.value.toString());
        assertEquals("Attentive SDK initialized successfully", app.call("Attentive.initializeSDK", "[\"belk.com\", true]").value);
        assertEquals("SDK already initialized", app.call("Attentive.initializeSDK", "[\"other.com\", false]").value);
        assertEquals("belk.com", tracker.getConfig().getDomain());
    }

    @Test
    public void identifyKeepsEachIdentifierAndClearUserForgetsThem() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Attentive.initializeSDK", "[\"belk.com\", false]");
        app.call("Attentive.identify", "[\"u1\", \"ann@example.com\", \"\"]");
        assertEquals("UserIdentifiers(clientUserId=u1, email=ann@example.com, phone=null)",
                String.valueOf(tracker.getConfig().getUserIdentifiers()));
        app.call("Attentive.clearUser", "[]");
        assertNull(tracker.getConfig().getUserIdentifiers());
    }

    @Test
    public void cartViewAndPurchaseEventsAreRecordedWithTheirItems() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Attentive.initializeSDK", "[\"belk.com\", false]");
        int recorded = tracker.getEvents().size();
        app.call("Attentive.addedToCart", "[" + ITEM + "]");
        app.call("Attentive.productViewed", "[" + ITEM + "]");
        app.call("Attentive.purchased", "[[" + ITEM + ", " + ITEM.replace("P1", "P2") + "], \"O-1\"]");
        List<String> events = new ArrayList<>();
        for (Object event : tracker.getEvents().subList(recorded, tracker.getEvents().size())) events.add(event.toString());
        assertEquals(List.of(
                "AddToCartEvent(items=[" + RECORDED_ITEM + "], deeplink=belk://p/P1)",
                "ProductViewEvent(items=[" + RECORDED_ITEM + "], deeplink=belk://p/P1)",
                "PurchaseEvent(items=[" + RECORDED_ITEM + ", " + RECORDED_ITEM.replace("P1", "P2") + "], order=Order(orderId=O-1))"),
                events);
    }

    @Test
    public void theCreativeShowsOverTheCurrentActivityAndClosesFromEitherSide() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Attentive.initializeSDK", "[\"belk.com\", false]");
        app.newJsCalls();
        app.call("Attentive.triggerCreative", "[{\"width\":300,\"height\":400,\"backgroundColor\":\"#FFFFFF\"}]");
        assertEquals("[belk.com, Close]", app.visibleTexts().toString());
        assertEquals(true, app.newJsCalls().get(0)[2]);

        app.view("Close").performClick();
        app.idle();
        assertTrue(app.visibleTexts().isEmpty());
        assertEquals(false, app.newJsCalls().get(0)[2]);

        app.call("Attentive.triggerCreative", "[{}]");
        assertFalse(app.visibleTexts().isEmpty());
        app.call("Attentive.closeCreative", "[]");
        assertTrue(app.visibleTexts().isEmpty());
        List<Object[]> calls = app.newJsCalls();
        assertEquals(false, calls.get(calls.size() - 1)[2]);
    }
}
