package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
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

    /** The host's data calls reject without a signed-in user and then give the signed-in user's account. */
    @Test
    public void hostDataCallsGiveTheSignedInUsersData() throws Exception {
        RunningApp app = started();
        for (String call : new String[]{"Sypi.fetchAccount", "Sypi.fetchOffers", "Sypi.fetchSnapshot"}) {
            RunningApp.Result result = app.call(call, "[]");
            assertTrue(call + " " + result, result.settled && !result.resolved);
        }

        signIn(app);
        RunningApp.Result account = app.call("Sypi.fetchAccount", "[]");
        assertEquals("Jane", ((ReadableMap) account.value).getString("firstName"));
        assertEquals("Doe", ((ReadableMap) account.value).getString("lastName"));
        RunningApp.Result snapshot = app.call("Sypi.fetchSnapshot", "[]");
        ReadableMap card = ((ReadableArray) snapshot.value).getMap(0);
        assertEquals("1234", card.getString("accountEnding"));
        assertEquals("$266.05", card.getString("currentBalance"));
        assertEquals("$25.00", card.getString("minimumDue"));
        RunningApp.Result offers = app.call("Sypi.fetchOffers", "[]");
        assertTrue(offers.toString(), offers.resolved && offers.value instanceof ReadableArray);
    }

    /** The app with jdoe signed in to the card plug-in, its account home loaded. */
    static RunningApp signedIn() throws Exception {
        RunningApp app = started();
        signIn(app);
        return app;
    }

    /** The app with the card plug-in initialized against its server stand-in. */
    static RunningApp started() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        return app;
    }

    static void signIn(RunningApp app) throws Exception {
        app.call("Sypi.goToSyPi", "[]");
        ((TextInputLayout) app.view("etUserName")).getEditText().setText("jdoe");
        ((TextInputLayout) app.view("etPassword")).getEditText().setText("Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
    }
}
