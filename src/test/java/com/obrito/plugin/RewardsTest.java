package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.BarcodeImageView;
import com.soltavan.android.belk.test.RunningApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubservers.plugin.PluginServer;

/**
 * The card plug-in's rewards, signed in against its server stand-in (client 1 has certificates, client 2 shop
 * points). The server keeps its state for the whole run: a test that changes a user's rewards has a user of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private RunningApp app;

    /** The user leaves the plug-in (its activity ends, which ends the session): the plug-in outlives a test in this JVM. */
    @After
    public void leavePlugIn() {
        if (app != null && app.top() instanceof SynchronyPlugInActivity) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(app.top());
            instrumentation.callActivityOnStop(app.top());
            instrumentation.callActivityOnDestroy(app.top());
            app.idle();
        }
        // A screen whose building failed (the plug-in logs and drops the error) is held weakly: let it go
        // before the next sign-in's events reach it.
        System.gc();
    }

    /** The rewards screen shows the balance and the redeemable certificates; past rewards list the redeemed and expired ones. */
    @Test
    public void rewardsScreenShowsBalanceAndCertificates() throws Exception {
        RunningApp app = signIn(1);
        open(app, "rewardsCard");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("$42.50"));
        assertTrue(texts.contains("$35 in rewards available"));
        assertTrue(texts.contains("$10 Reward") && texts.contains("$25 Reward"));
        assertFalse(texts.contains("$5 Reward"));

        tap(app.view("View past rewards"));
        app.waitFor(1);
        texts = app.visibleTexts();
        assertTrue(texts.contains("Certificate #8840009981") && texts.contains("Status: Redeemed"));
        assertTrue(texts.contains("Certificate #8840003310") && texts.contains("Status: Expired"));
    }

    /** A certificate shows its code and its barcode; tapping the code copies it. */
    @Test
    public void certificateShowsCodeAndBarcode() throws Exception {
        RunningApp app = signIn(1);
        open(app, "rewardsCard");
        app.view("Redeem").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("8840012245"));
        assertNotNull(((BarcodeImageView) app.view("ivBarcodeImage")).barcodeBitmap);

        app.view("certificateCodeLayout").performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8840012245", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Points redeemed for a statement credit: confirmed, then Done shows the summary with the lower balance, as does the home. */
    @Test
    public void statementCreditLowersTheBalance() throws Exception {
        RunningApp app = signIn(2, "rsmith");
        open(app, "swpCard");
        ((TextInputLayout) app.view("etRewardAmount")).getEditText().setText("1000");
        app.view("btnRedeem").performClick();
        app.waitFor(1);
        assertTrue(app.visibleTexts().contains("$10.00"));
        app.view("Confirm").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Your rewards are redeemed"));

        open(app, "Done");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Rewards Summary", "$15.00")));
        assertEquals("$10.00", texts.get(texts.indexOf("Redeemed") + 1));
        app.top().onBackPressed();
        app.waitFor(1);
        assertTrue(app.visibleTexts().containsAll(List.of("Current balance", "$15.00")));
    }

    /** An amount above the balance is refused before anything is sent. */
    @Test
    public void statementCreditAboveTheBalanceCannotBeRedeemed() throws Exception {
        RunningApp app = signIn(2);
        open(app, "swpCard");
        ((TextInputLayout) app.view("etRewardAmount")).getEditText().setText("5000");
        app.waitFor(0.2);
        assertFalse(app.view("btnRedeem").isEnabled());
        assertTrue(app.visibleTexts().contains("The amount is more than your rewards balance"));
    }

    /** Auto-redeem: enrolling shows its success screen, whose Done shows the summary with it on; cancelling there turns it off. */
    @Test
    public void autoRedeemEnrollsAndCancels() throws Exception {
        RunningApp app = signIn(2);
        open(app, "swpCard");
        app.view("Enroll").performClick();
        app.waitFor(1);
        app.view("primaryButton").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("You are enrolled"));

        open(app, "Done");
        assertTrue(app.visibleTexts().containsAll(List.of("Rewards Summary", "On")));
        app.view("Cancel auto-redeem").performClick();
        app.waitFor(1);
        app.view("primaryButton").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Auto-redeem cancelled"));
        open(app, "Done");
        open(app, "swpCard");
        assertTrue(app.visibleTexts().contains("Off"));
    }

    RunningApp signIn(int client) throws Exception {
        return signIn(client, "jdoe");
    }

    /** Taps a view as a finger does: the tap goes to the view or its nearest clickable parent. */
    static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Signs the user in to the plug-in of this client. */
    RunningApp signIn(int client, String user) throws Exception {
        System.gc();
        app = new RunningApp();
        app.call("Sypi.initWithHost", "[" + client + ", \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        ((TextInputLayout) app.view("etUserName")).getEditText().setText(user);
        ((TextInputLayout) app.view("etPassword")).getEditText().setText("Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(2);
        return app;
    }

    /** Taps the view with that id name or text and lets the screen it opens show. */
    static void open(RunningApp app, String name) throws Exception {
        tap(app.view(name));
        app.waitFor(1);
    }
}
