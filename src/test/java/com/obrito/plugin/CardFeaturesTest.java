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

/** The plug-in's card screens (card hub, digital card, freeze), signed in as jdoe, against the plug-in's server stand-in. */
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

    /** Freezing asks first and is kept on the account (fetched again); unfreezing needs the code check. */
    @Test
    public void freezeIsKeptAndUnfreezeNeedsTheCodeCheck() throws Exception {
        RunningApp app = signedIn();
        new AccountPresenter(PlugInCore.getInstance()).onFreezeAccount();
        app.idle();
        app.view("freezeCardToggle").performClick();
        app.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(2);

        PlugInCore core = PlugInCore.getInstance();
        refetchAccount(app);
        assertTrue(core.getAccountStatus().isFrozen());
        new AccountPresenter(core).onFreezeAccount();
        app.idle();
        app.view("freezeCardToggle").performClick();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");
        refetchAccount(app);
        assertFalse(core.getAccountStatus().isFrozen());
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
