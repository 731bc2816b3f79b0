package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.obrito.plugin.widget.BarcodeImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.plugin.PluginServer;

/** The plug-in's card screens, signed in as jdoe, against the plug-in's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardFeaturesTest {

    /** The card hub asks for the card's code and birth date, then shows the virtual card and its options. */
    @Test
    public void cardHubShowsTheVirtualCardAfterTheCheck() throws Exception {
        RunningApp app = signedIn();
        PlugInCore core = PlugInCore.getInstance();
        new AccountPresenter(core).startCardFlowDirect();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");

        assertTrue(app.visibleTexts().contains("Freeze card"));
        app.view("viewCardDetailsClickArea").performClick();
        app.idle();
        String number = core.getDigitalCardService().getDigitalCard().getAccountNumber();
        assertTrue(app.visibleTexts().contains(number));
    }

    /** The digital card, after the check, shows the card's number, expiry, CVV and its barcode. */
    @Test
    public void digitalCardShowsTheCardWithItsBarcodeAfterTheCheck() throws Exception {
        RunningApp app = signedIn();
        new AccountPresenter(PlugInCore.getInstance()).startCardFlow();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");

        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("Card number 6011000090121234"));
        assertTrue(texts.contains("Expires 08/29"));
        assertTrue(texts.contains("CVV 321"));
        app.waitFor(1);
        BarcodeImageView barcode = (BarcodeImageView) app.view("ivBarcode");
        assertEquals(BarcodeFormat.PDF_417, barcode.barcodeFormat);
        assertTrue(barcode.barcodeBitmap != null);
    }

    /** The app with jdoe freshly signed in (a session left by an earlier test is ended first). */
    static RunningApp signedIn() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        if (PlugInCore.getInstance().getSessionManager().isLoggedIn()) {
            app.call("Sypi.logout", "[]");
            app.waitFor(1);
        }
        type(app, "etUserName", "jdoe");
        type(app, "etPassword", "Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(2);
        return app;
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
