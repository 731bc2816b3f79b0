package com.obrito.plugin;

import static com.obrito.plugin.CardFeaturesTest.signedIn;
import static com.obrito.plugin.CardFeaturesTest.type;
import static com.obrito.plugin.CardFeaturesTest.verify;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tapandpay.TapAndPayClient;
import com.soltavan.android.belk.test.RunningApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in's authorized users and wallets, signed in as jdoe, against the plug-in's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardholdersWalletsTest {

    /** An authorized user is added after the identity check and shows in the list of cardholders. */
    @Test
    public void authorizedUserIsAddedAndListed() throws Exception {
        RunningApp app = signedIn();
        MoreMenuTest.more(app);
        MoreMenuTest.tap(app, "Manage Cardholders");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Jane Doe"));
        app.view("btnAddAuthorizedUsers").performClick();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");
        type(app, "etFirstName", "Sam");
        type(app, "etLastName", "Doe");
        type(app, "etDate", "05/06/2001");
        app.view("btnAddCardholder").performClick();
        app.waitFor(2);

        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Sam Doe"));
        assertTrue(texts.contains("Jane Doe"));
    }

    /** From the card hub, the wallet screen checks the card's code, then the card goes into the phone's Google Pay. */
    @Test
    public void cardIsAddedToTheWalletAfterTheCheck() throws Exception {
        TapAndPayClient.setActiveWalletId("wallet-1");
        RunningApp app = signedIn();
        CardFeaturesTest.openCardHub(app);
        app.view("ctaAddToWallet").performClick();
        app.waitFor(2);
        app.view("verifyButton").performClick();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");
        app.view("addButton").performClick();
        app.waitFor(2);

        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Your card is in Google Pay"));
        assertFalse(app.visibleTexts().contains("Your card isn't in Google Pay yet"));
    }
}
