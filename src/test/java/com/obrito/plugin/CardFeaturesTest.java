package com.obrito.plugin;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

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
        onAccount(app);
        new AccountPresenter(core).startCardFlowDirect();
        app.waitFor(2);
        verify(app, "321", "04/12/1985");

        assertTrue(app.visibleTexts().contains("Freeze card"));
        app.view("viewCardDetailsClickArea").performClick();
        app.idle();
        String number = core.getDigitalCardService().getDigitalCard().getAccountNumber();
        assertTrue(app.visibleTexts().contains(number));
    }

    static RunningApp signedIn() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        // The session lasts for the JVM: the first test signs in, the others keep it.
        if (!PlugInCore.getInstance().getSessionManager().isLoggedIn()) {
            type(app, "etUserName", "jdoe");
            type(app, "etPassword", "Passw0rd!");
            app.view("btnLogin").performClick();
            app.waitFor(2);
        }
        return app;
    }

    /** The account section (until the account home opens after sign-in: issue 12). */
    static void onAccount(RunningApp app) {
        PlugInCore core = PlugInCore.getInstance();
        core.getNavigator().navigateTo(NavigationTarget.ACCOUNT, new ProfilePresenter(core));
        app.idle();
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
