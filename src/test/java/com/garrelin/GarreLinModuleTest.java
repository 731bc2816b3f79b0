package com.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GarreLinModuleTest {
    private static final String CONF = "{\"minimumAmount\":\"1.00\",\"maximumAmount\":\"1000.00\",\"currencyCode\":\"USD\",\"prod\":false}";
    private static final String OPTIONS = "[{\"id\":\"std\",\"name\":\"Standard\",\"description\":\"3-5 days\","
            + "\"shippingAmount\":{\"amount\":\"5.00\",\"currency\":\"USD\"},\"orderAmount\":{\"amount\":\"105.00\",\"currency\":\"USD\"}}]";

    @Test
    public void theWidgetShowsTheInstalmentsOfTheAmountInTheConfiguredCurrency() throws Exception {
        RunningApp app = new RunningApp();
        app.call("GarreLin.initialize", "[" + CONF + "]");
        app.call("UIManager.createView", "[1, \"BelkAfterpayWidget\", 1, {\"totalAmount\":\"100\"}]");
        assertEquals("[or 4 payments of $25.00 with Afterpay]", app.visibleTexts().toString());
    }

    @Test
    public void theBreakdownTakesItsConfigurationAndKeepsItsTextOnABadAmount() throws Exception {
        RunningApp app = new RunningApp();
        app.call("UIManager.createView", "[2, \"BelkAfterpayPriceBreakdown\", 1, {\"configuration\":"
                + CONF.replace("USD", "EUR") + ",\"totalAmount\":\"2000\"}]");
        String outOfRange = "[Afterpay available for orders between €1.00 and €1,000.00]";
        assertEquals(outOfRange, app.visibleTexts().toString());
        app.call("UIManager.updateView", "[2, \"BelkAfterpayPriceBreakdown\", {\"totalAmount\":\"12,50\"}]");
        assertEquals(outOfRange, app.visibleTexts().toString());
    }

    @Test
    public void checkoutAnswersAddressChangesAndResolvesTheToken() throws Exception {
        RunningApp app = new RunningApp();
        app.call("GarreLin.initialize", "[" + CONF + "]");
        RunningApp.Result checkout = app.call("GarreLin.checkout", "[\"tok-1\", false, false, true]");
        assertTrue(app.visibleTexts().contains("Afterpay checkout (SANDBOX) tok-1"));

        ((TextView) app.view("address1")).setText("1 Main St");
        ((TextView) app.view("postcode")).setText("10001");
        app.view("Use this address").performClick();
        List<Object[]> events = app.newJsCalls();
        assertEquals("BAP_ADDRESS_CHANGED", events.get(0)[1]);
        ReadableMap address = (ReadableMap) events.get(0)[2];
        assertEquals("1 Main St", address.getString("address1"));
        assertEquals("10001", address.getString("postcode"));

        // Options for another address are not this address's.
        app.call("GarreLin.setShippingOptions", "[\"0\", " + OPTIONS + "]");
        assertFalse(app.visibleTexts().contains("Standard"));
        app.call("GarreLin.setShippingOptions", "[\"" + address.getString("id") + "\", " + OPTIONS + "]");
        app.view("Standard").performClick();
        events = app.newJsCalls();
        assertEquals("BAP_DELIVERY_CHANGED", events.get(0)[1]);
        assertEquals("{id=std, name=Standard, description=3-5 days, shippingAmount={amount=5.00, currency=USD}, "
                + "orderAmount={amount=105.00, currency=USD}}", ((ReadableMap) events.get(0)[2]).toHashMap().toString());

        app.view("Confirm").performClick();
        app.idle();
        assertTrue(checkout.resolved);
        assertEquals("tok-1", checkout.value);
    }

    @Test
    public void checkoutRejectsACancelAndAMissingCheckoutPage() throws Exception {
        RunningApp app = new RunningApp();
        app.call("GarreLin.initialize", "[" + CONF + "]");
        RunningApp.Result backed = app.call("GarreLin.checkout", "[\"tok-2\", true, true, false]");
        app.top().onBackPressed();
        app.idle();
        assertEquals("{code=BAP_USER_CANCELED, message=BAP_USER_CANCELED}", backed.value.toString());

        RunningApp.Result closed = app.call("GarreLin.checkout", "[\"tok-3\", false, false, false]");
        app.top().finish();
        app.idle();
        assertEquals("{code=BAP_USER_CANCELED, message=BAP_USER_CANCELED}", closed.value.toString());

        RunningApp.Result blank = app.call("GarreLin.checkout", "[\"\", false, false, false]");
        assertEquals("{code=BAP_INVALID_URL, message=BAP_INVALID_URL}", blank.value.toString());
    }
}
