package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Biometric sign-in on a device with a fingerprint enrolled, from the sign-in screen, against the plug-in's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BiometricSignInTest {

    /** Biometrics turned on from the More menu sign the user out; the next sign-in offers them, and then a fingerprint alone signs in. */
    @Test
    public void optingInLetsAFingerprintSignIn() throws Exception {
        RunningApp app = SignInFlowsTest.open();
        app.biometricsEnrolled();
        SignInFlowsTest.signIn(app, "jdoe", "Passw0rd!");
        app.view("Not this time").performClick();
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountPresenter);

        more(app, "Biometrics");
        app.view("switchBiometrics").performClick();
        app.idle();
        app.view("OK").performClick();
        app.waitFor(1);
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        SignInFlowsTest.signIn(app, null, "Passw0rd!");
        app.view("OK").performClick();
        app.fingerprint("ok");
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountPresenter);

        logOut(app);
        app.view("biometricsIcon").performClick();
        app.fingerprint("ok");
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertEquals(NavigationTarget.ACCOUNT, PlugInCore.getInstance().getNavigator().getCurrentSection());
    }

    /** Taking the offer and then closing the fingerprint prompt still signs in with the password given. */
    @Test
    public void closingTheOfferedPromptStillSignsIn() throws Exception {
        RunningApp app = SignInFlowsTest.open();
        app.biometricsEnrolled();
        SignInFlowsTest.signIn(app, "jdoe", "Passw0rd!");
        app.view("OK").performClick();
        app.fingerprint("cancel");
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountPresenter);
    }

    /** A finger that is not enrolled leaves the prompt up; its negative button closes it and the password still signs in. */
    @Test
    public void aFailedFingerprintFallsBackToThePassword() throws Exception {
        RunningApp app = fingerprintOn();
        logOut(app);
        app.view("biometricsIcon").performClick();
        app.fingerprint("fail");
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        app.fingerprint("cancel");
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        SignInFlowsTest.signIn(app, null, "Passw0rd!");
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof AccountPresenter);
    }

    /** Once the card's code has been checked in the session, the card hub's check takes a fingerprint instead. */
    @Test
    public void aFingerprintPassesTheCardCheck() throws Exception {
        RunningApp app = fingerprintOn();
        more(app, "Freeze Account");
        app.view("freezeCardToggle").performClick();
        app.idle();
        app.view("Freeze").performClick();
        app.waitFor(1);
        app.view("freezeCardToggle").performClick();
        app.waitFor(1);
        CardFeaturesTest.verify(app, "321", "04/12/1985");
        app.top().onBackPressed();
        app.top().onBackPressed();
        app.waitFor(1);

        app.view("fabDigitalCard").performClick();
        app.waitFor(1);
        app.fingerprint("ok");
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof CardHubPresenter);
    }

    /** Signed in as jdoe with the offer taken and a fingerprint given, so biometrics are on. */
    static RunningApp fingerprintOn() throws Exception {
        RunningApp app = SignInFlowsTest.open();
        app.biometricsEnrolled();
        SignInFlowsTest.signIn(app, "jdoe", "Passw0rd!");
        app.view("OK").performClick();
        app.fingerprint("ok");
        app.waitFor(1);
        return app;
    }

    /** Opens the More menu from the toolbar and taps an entry's row (if named). */
    static void more(RunningApp app, String entry) throws Exception {
        android.view.Menu menu = PlugInCore.getInstance().getNavigator().getToolbarControl().getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("More".equals(menu.getItem(i).getTitle())) ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        app.waitFor(1);
        if (entry != null) ((View) app.view(entry).getParent()).performClick();
        app.waitFor(1);
    }

    static void logOut(RunningApp app) throws Exception {
        more(app, null);
        app.scroll();
        ((View) app.view("Log out").getParent()).performClick();
        app.waitFor(1);
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
    }
}
