package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.plugin.PluginServer;
import stubservers.plugin.SignInArea;

/** The card plug-in's sign-in screen and its flows, from the app's Sypi module, against its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowsTest {

    /** A good user id and password sign in and open the account section. */
    @Test
    public void signInReachesTheAccountScreen() throws Exception {
        RunningApp app = open();
        signIn(app, "jdoe", "Passw0rd!");
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertEquals(NavigationTarget.ACCOUNT, PlugInCore.getInstance().getNavigator().getCurrentSection());
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountPresenter);
    }

    /** A user with two cards picks one on the account select screen, which then opens the account section. */
    @Test
    public void aUserWithTwoCardsPicksOne() throws Exception {
        RunningApp app = open();
        signIn(app, "ksmith", "Passw0rd!");
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountSelectScreen);
        assertTrue(app.visibleTexts().contains("Belk Elite Card (x2002)"));
        ((android.view.View) app.view("Belk Elite Card (x2002)").getParent().getParent()).performClick();
        app.waitFor(1);
        assertEquals(NavigationTarget.ACCOUNT, PlugInCore.getInstance().getNavigator().getCurrentSection());
        assertEquals("2002", PlugInCore.getInstance().getSessionManager().getSessionData().getAccounts().get(0).getLast4());
    }

    /** Empty fields are refused on the screen, each with its error, and nothing is sent; a wrong password gets the server's message. */
    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        RunningApp app = open();
        signIn(app, "", "");
        assertEquals("Enter your user ID", String.valueOf(((TextInputLayout) app.view("etUserName")).getError()));
        assertEquals("Enter your password", String.valueOf(((TextInputLayout) app.view("etPassword")).getError()));
        signIn(app, "jdoe", "");
        assertEquals("Enter your password", String.valueOf(((TextInputLayout) app.view("etPassword")).getError()));
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertTrue(app.visibleTexts().contains("Sign in to your account"));
        signIn(app, "jdoe", "Passw0rd?");
        assertTrue(app.visibleTexts().contains("The user ID or password you entered is incorrect."));
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    /** The user id that signed in is kept: the next start shows it and asks only for the password. */
    @Test
    public void theUserIdIsKeptForTheNextStart() throws Exception {
        RunningApp app = open();
        signIn(app, "jdoe", "Passw0rd!");

        app.top().finish(); // the plug-in's screen closes: its session ends
        app.idle();
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());

        app.call("Sypi.goToSyPi", "[]");
        assertTrue(app.visibleTexts().containsAll(java.util.Arrays.asList("jdoe", "Not you?")));
        assertFalse(app.view("etUserName").isShown());
        signIn(app, null, "Passw0rd!");
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }

    /** A user with phones gets a one-time code first: a wrong code is refused, the right one signs in. */
    @Test
    public void aOneTimeCodeCompletesTheSignIn() throws Exception {
        RunningApp app = open();
        signIn(app, "tlin", "Passw0rd!");
        assertTrue(app.visibleTexts().containsAll(java.util.Arrays.asList("(***) ***-0142", "(***) ***-7730", "Text message", "Phone call")));
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        ((android.widget.RadioButton) app.view("(***) ***-7730")).setChecked(true);
        app.view("btnNext").performClick();
        app.waitFor(1);
        String sent = SignInArea.SENT.get(SignInArea.SENT.size() - 1);
        assertTrue(sent.endsWith(" to (***) ***-7730"));
        String code = sent.substring(0, 4);

        type(app, "otpInput", code.equals("0000") ? "1111" : "0000");
        app.view("btnVerify").performClick();
        app.waitFor(1);
        assertTrue(app.visibleTexts().contains("The code you entered is incorrect."));
        app.view("OK").performClick();
        app.idle();

        type(app, "otpInput", code);
        app.view("btnVerify").performClick();
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertEquals(NavigationTarget.ACCOUNT, PlugInCore.getInstance().getNavigator().getCurrentSection());
    }

    static RunningApp open() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        return app;
    }

    static void type(RunningApp app, String field, String text) {
        ((TextInputLayout) app.view(field)).getEditText().setText(text);
    }

    static void signIn(RunningApp app, String user, String password) throws Exception {
        if (user != null) type(app, "etUserName", user);
        type(app, "etPassword", password);
        app.view("btnLogin").performClick();
        app.waitFor(1);
    }
}
