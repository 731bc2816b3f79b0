package com.obrito.plugin;

import static com.obrito.plugin.CardFeaturesTest.refetchAccount;
import static com.obrito.plugin.CardFeaturesTest.signedIn;
import static com.obrito.plugin.CardFeaturesTest.type;
import static com.obrito.plugin.CardFeaturesTest.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's card services (lost or stolen, activation, credit limit), signed in as jroe, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardServicesTest {

    /** A card reported lost, its transactions recognized, reaches customer service; its new card needs activation. */
    @Test
    public void lostCardReportReachesCustomerService() throws Exception {
        RunningApp app = signedIn("jroe");
        PlugInCore core = PlugInCore.getInstance();
        new CardHubPresenter(core).onReportLostCard();
        app.idle();
        app.view("rbYesButton").performClick();
        app.view("btnSubmit").performClick();
        app.waitFor(2);
        verify(app, "654", "09/30/1990");

        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Your card has been reported"));
        assertTrue(texts.contains("Call customer service"));
        refetchAccount(app);
        assertTrue(core.getLoadingState().getAccount().isCardActivationRequired());
    }

    /** The account home offers a new card's activation: it is activated with its security code (a wrong code shows the server's message) and the entry goes. */
    @Test
    public void newCardIsActivatedWithItsCode() throws Exception {
        RunningApp app = signedIn("jroe");
        assertTrue(app.visibleTexts().contains("Activate your new card"));
        app.view("activateCard").performClick();
        app.idle();
        assertTrue(app.visibleTexts().contains("Enter the security code on the back of your new Belk Rewards Card."));
        type(app, "cvvInput", "111");
        app.view("activateButton").performClick();
        app.waitFor(2);
        assertEquals("The security code doesn't match your new card.", ((TextInputLayout) app.view("cvvInput")).getError());
        type(app, "cvvInput", "654");
        app.view("activateButton").performClick();
        app.waitFor(2);

        assertTrue(app.visibleTexts().contains("Your card is activated"));
        app.view("Continue").performClick();
        app.waitFor(2);
        assertFalse(app.view("activateCard").isShown());
        refetchAccount(app);
        assertFalse(PlugInCore.getInstance().getLoadingState().getAccount().isCardActivationRequired());
    }

    /** A credit limit increase, asked from the account home's link, sends the desired limit and the income as such, and shows the server's approval with the card's previous limit. */
    @Test
    public void creditLimitIncreaseShowsTheDecision() throws Exception {
        RunningApp app = signedIn("jroe");
        app.view("Request a credit limit increase").performClick();
        app.idle();
        type(app, "etDesiredLimit", "1000");
        type(app, "etAnnualIncome", "60000");
        app.view("btnRequestIncrease").performClick();
        app.waitFor(2);

        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Congratulations!"));
        assertEquals("$500.00", texts.get(texts.indexOf("Previous credit limit") + 1));
        assertEquals("$1,000.00", texts.get(texts.indexOf("New credit limit") + 1));
    }
}
