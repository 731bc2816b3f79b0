package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.obrito.plugin.widget.BarcodeImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubservers.plugin.PluginServer;

/**
 * The plug-in's card screens (card hub, digital card, freeze), opened from the account home's card button, signed in
 * as jdoe (a store card: the card hub) or dcole (a card of another type: the digital card), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFeaturesTest {

    /** The card hub asks for the card's code and birth date, then shows the virtual card and its options. */
    @Test
    public void cardHubShowsTheVirtualCardAfterTheCheck() throws Exception {
        RunningApp app = signedIn();
        PlugInCore core = PlugInCore.getInstance();
        openCardHub(app);

        assertTrue(app.visibleTexts().contains("Freeze card"));
        app.view("viewCardDetailsClickArea").performClick();
        app.idle();
        String number = core.getDigitalCardService().getDigitalCard().getAccountNumber();
        assertTrue(app.visibleTexts().contains(number));
    }

    /** The digital card, after the check, shows the card's number, expiry, CVV and its barcode; back returns to the home. */
    @Test
    public void digitalCardShowsTheCardWithItsBarcodeAfterTheCheck() throws Exception {
        RunningApp app = signedIn("dcole");
        app.view("fabDigitalCard").performClick();
        app.waitFor(2);
        verify(app, "777", "06/01/1975");

        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("Card number 6011000090129876"));
        assertTrue(texts.contains("Expires 03/30"));
        assertTrue(texts.contains("CVV 777"));
        app.waitFor(1);
        BarcodeImageView barcode = (BarcodeImageView) app.view("ivBarcode");
        assertEquals(BarcodeFormat.PDF_417, barcode.barcodeFormat);
        assertTrue(barcode.barcodeBitmap != null);

        app.top().onBackPressed();
        app.waitFor(1);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Current balance"));
    }

    /** Freezing from the card hub asks first and is kept on the account (fetched again); unfreezing needs the code check and says so. */
    @Test
    public void freezeIsKeptAndUnfreezeNeedsTheCodeCheck() throws Exception {
        RunningApp app = signedIn();
        openCardHub(app);
        app.view("ctaFreeze").performClick();
        app.idle();
        app.view("freezeCardToggle").performClick();
        app.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Your card is frozen"));

        PlugInCore core = PlugInCore.getInstance();
        refetchAccount(app);
        assertTrue(core.getAccountStatus().isFrozen());
        app.view("freezeCardToggle").performClick();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");
        assertTrue(app.visibleTexts().contains("Your card has been unfrozen"));
        assertFalse(app.visibleTexts().contains("Your card is frozen"));
        refetchAccount(app);
        assertFalse(core.getAccountStatus().isFrozen());
    }

    /** Opens the card hub from the account home's card button, through jdoe's code check. */
    static void openCardHub(RunningApp app) throws Exception {
        app.view("fabDigitalCard").performClick();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");
    }

    static RunningApp signedIn() throws Exception {
        return signedIn("jdoe");
    }

    /** The app with the user freshly signed in (a session left by an earlier test is ended first). */
    static RunningApp signedIn(String user) throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        if (PlugInCore.getInstance().getSessionManager().isLoggedIn()) {
            app.call("Sypi.logout", "[]");
            app.waitFor(1);
        }
        app.call("Sypi.goToSyPi", "[]");
        type(app, "etUserName", user);
        type(app, "etPassword", "Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(2);
        return app;
    }

    /** The account as the server keeps it, fetched again as the account home's refresh does. */
    static void refetchAccount(RunningApp app) throws Exception {
        BackgroundExecutor.run(() -> LoginController.fetchAccount(PlugInCore.getInstance()));
        app.waitFor(2);
    }

    static void type(RunningApp app, String field, String text) {
        EditText edit = ((TextInputLayout) app.view(field)).getEditText();
        edit.setText(text);
    }

    /** Enters the card's security code and birth date on the identity check and continues. */
    static void verify(RunningApp app, String cvv, String dob) throws Exception {
        type(app, "cvvInput", cvv);
        type(app, "dobInput", dob);
        app.view("btnSubmit").performClick();
        app.waitFor(2);
    }
}
