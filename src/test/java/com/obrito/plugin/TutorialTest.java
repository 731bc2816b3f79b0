package com.obrito.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.plugin.PluginServer;

/** The post-login tutorial, signed in to a client whose config has tutorial pages (client 4; its feedback prompt, offered on the second sign-in, is put off). */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** The tutorial shows after the first sign-in, pages on to done and the account home, not after the next sign-in of the same version, and again for a new version. */
    @Test
    public void tutorialShowsOncePerVersion() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[4, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        AccountTest.signIn(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("See your credit score"));
        app.view("btnContinue").performClick();
        app.waitFor(1);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Stay in the know"));
        app.view("btnContinue").performClick();
        app.waitFor(1);
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Stay in the know"));

        signInAgain(app);
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("See your credit score"));
        app.view("notRightNow").performClick();

        PrefsStore.edit2().putString("mockSypiVersion", "5.5.0").apply();
        signInAgain(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("See your credit score"));
    }

    /** Signs out from JavaScript and signs in again on the sign-in screen the plug-in then shows. */
    static void signInAgain(RunningApp app) throws Exception {
        app.call("Sypi.logout", "[]");
        app.waitFor(1);
        CardFeaturesTest.type(app, "etUserName", "jdoe");
        CardFeaturesTest.type(app, "etPassword", "Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
    }
}
