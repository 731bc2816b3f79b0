package com.syrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.SynchronyPlugInActivity;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.plugin.PluginServer;

/** The card plug-in as the app's JavaScript starts it (Sypi module), against its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SypiModuleTest {

    /** Initialized with the built-in host, the plug-in opens on its sign-in screen, worded by its config; back leaves it. */
    @Test
    public void initThenGoToSyPiShowsSignInAndBackLeaves() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.init", "[1, \"belk\", \"key\"]");
        app.waitFor(2);
        assertTrue(PlugInCore.getInstance().getConfigManager().isReady());

        app.call("Sypi.goToSyPi", "[]");
        assertTrue(app.top() instanceof SynchronyPlugInActivity);
        assertTrue(app.visibleTexts().contains("Sign in to your account"));
        assertTrue(app.visibleTexts().contains("Credit card accounts are issued by Example Bank."));

        app.top().onBackPressed();
        app.idle();
        assertTrue(app.top() instanceof com.soltavan.android.belk.test.MainActivity);
    }

    /** A client the server has no config for leaves the plug-in without config: it shows the service error. */
    @Test
    public void initForAnUnknownClientLeavesItWithoutConfig() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.init", "[99, \"other\", \"key\"]");
        app.waitFor(4);
        assertFalse(PlugInCore.getInstance().getNetworkClient().isLoaded());

        app.call("Sypi.goToSyPi", "[]");
        assertTrue(app.visibleTexts().contains("Service unavailable. Please try again."));
    }

    /** With its host, the plug-in signs in a user of the server's data; a wrong password gets the server's message. */
    @Test
    public void signInChecksTheUserAndPassword() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");

        signIn(app, "jdoe", "wrong");
        assertTrue(app.visibleTexts().contains("The user ID or password you entered is incorrect."));
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        app.view("OK").performClick();
        app.idle();

        signIn(app, "jdoe", "Passw0rd!");
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    /** Sign-out answers JavaScript whether or not a user was signed in. */
    @Test
    public void logoutSettles() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.init", "[1, \"belk\", \"key\"]");
        app.waitFor(2);
        RunningApp.Result result = app.call("Sypi.logout", "[]");
        assertTrue(result.settled && result.resolved);
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    private static void signIn(RunningApp app, String user, String password) throws Exception {
        EditText userField = ((TextInputLayout) app.view("etUserName")).getEditText();
        EditText passwordField = ((TextInputLayout) app.view("etPassword")).getEditText();
        userField.setText(user);
        passwordField.setText(password);
        app.view("btnLogin").performClick();
        app.waitFor(2);
    }
}
