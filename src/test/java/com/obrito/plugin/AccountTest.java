package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import stubservers.plugin.PluginServer;

/** The card plug-in's account screens, signed in through the app's Sypi module against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** After sign-in the account home shows the server's balance, minimum due, due date and recent activity. */
    @Test
    public void accountHomeShowsTheServersAccount() throws Exception {
        RunningApp app = signedIn();
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("$266.05"));
        assertTrue(texts.contains("$1,179.95 available credit"));
        assertTrue(texts.contains("$25.00 minimum due"));
        // The last statement closed 20 days ago; its payment is due 25 days after.
        assertTrue(texts.contains(LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault()))));
        assertTrue(texts.contains("**** 1234"));
        assertEquals("Belk.com order", texts.get(texts.indexOf("Recent activity") + 1));
    }

    /** Sign-out from JavaScript ends the signed-in session and the plug-in shows its sign-in screen. */
    @Test
    public void logoutEndsTheSignedInSession() throws Exception {
        RunningApp app = signedIn();
        assertTrue(app.call("Sypi.logout", "[]").resolved);
        app.waitFor(1);
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertTrue(app.visibleTexts().contains("Sign in to your account"));
    }

    /** The app with jdoe signed in to the card plug-in, its account home loaded. */
    static RunningApp signedIn() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        ((TextInputLayout) app.view("etUserName")).getEditText().setText("jdoe");
        ((TextInputLayout) app.view("etPassword")).getEditText().setText("Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
        return app;
    }
}
