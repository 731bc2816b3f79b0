package com.obrito.plugin;

import static com.obrito.plugin.SignInFlowsTest.open;
import static com.obrito.plugin.SignInFlowsTest.signIn;
import static com.obrito.plugin.SignInFlowsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card plug-in's registration, password reset and user id lookup, from its sign-in screen, against its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndRecoveryTest {

    /** A card is registered (card number and zip, its security code, profile): a wrong code gets the server's message; the new user id then signs in. */
    @Test
    public void aRegisteredCardSignsIn() throws Exception {
        RunningApp app = open();
        app.view("btnRegister").performClick();
        app.waitFor(0.5);
        type(app, "primaryInputLayout", "6019000000006001");
        type(app, "zipcodeInputLayout", "94103");
        app.view("continueButton").performClick();
        app.waitFor(1);
        enterSecurityCode(app, "106");
        assertTrue(app.visibleTexts().contains("The security code you entered is incorrect."));
        app.view("OK").performClick();
        app.idle();
        enterSecurityCode(app, "601");
        type(app, "useridInputLayout", "spark");
        type(app, "passwordInputLayout", "New-Passw0rd");
        type(app, "rePasswordInputLayout", "New-Passw0rd");
        type(app, "emailInputLayout", "ana@example.com");
        app.view("registerButton").performClick();
        app.waitFor(1);
        app.view("btnExit").performClick();
        app.waitFor(0.5);
        signIn(app, null, "New-Passw0rd");
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    /** A password is reset with the user id, zip code and the card's security code; the next sign-in takes the new one. */
    @Test
    public void aResetPasswordSignsIn() throws Exception {
        RunningApp app = open();
        app.view("btnLoginHelp").performClick();
        app.waitFor(0.5);
        ((android.view.View) app.view("Reset password").getParent()).performClick();
        app.waitFor(0.5);
        type(app, "primaryInputLayout", "rjones");
        type(app, "zipcodeInputLayout", "10001");
        app.view("continueButton").performClick();
        app.waitFor(1);
        enterSecurityCode(app, "401");
        type(app, "passwordInputLayout", "Reset-Passw0rd");
        type(app, "reenterPasswordInputLayout", "Reset-Passw0rd");
        app.view("continueButton").performClick();
        app.waitFor(1);
        app.view("OK").performClick();
        app.waitFor(0.5);
        signIn(app, "rjones", "Reset-Passw0rd");
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    /** A user id is looked up by card number and zip code; the sign-in screen comes back with it filled in. */
    @Test
    public void aUserIdIsLookedUp() throws Exception {
        RunningApp app = open();
        app.view("btnLoginHelp").performClick();
        app.waitFor(0.5);
        ((android.view.View) app.view("Find user ID").getParent()).performClick();
        app.waitFor(0.5);
        type(app, "primaryInputLayout", "6019000000001234");
        type(app, "zipcodeInputLayout", "28203");
        app.view("continueButton").performClick();
        app.waitFor(1);
        assertTrue(app.visibleTexts().contains("We could not find a user ID for this card."));
        app.view("OK").performClick();
        app.idle();
        type(app, "zipcodeInputLayout", "28202");
        app.view("continueButton").performClick();
        app.waitFor(1);
        assertEquals("jdoe", ((TextInputLayout) app.view("etUserName")).getEditText().getText().toString());
        assertTrue(app.visibleTexts().contains("We found your user ID."));
    }

    /** Enters the card's security code on the step the server asked for. */
    private static void enterSecurityCode(RunningApp app, String code) throws Exception {
        type(app, "dataInputLayout", code);
        app.view("continueButton").performClick();
        app.waitFor(1);
    }
}
