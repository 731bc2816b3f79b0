package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrito.plugin.creditscore.CreditScoreController;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The card plug-in's credit score, signed in against its server stand-in (jdoe starts unenrolled). */
@RunWith(RobolectricTestRunner.class)
public class CreditScoreTest {
    private final RewardsTest plugIn = new RewardsTest();

    @After
    public void leavePlugIn() {
        plugIn.leavePlugIn();
    }

    /** From the home card: enroll, see the score and what affects it, then unenroll back to the account home. */
    @Test
    public void enrollSeeScoreAndReasonsThenUnenroll() throws Exception {
        RunningApp app = plugIn.signIn(1);
        app.view("btnCreditScore").performClick();
        app.waitFor(1);
        app.view("btnEnroll").performClick();
        app.waitFor(2);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("742") && texts.contains("Very good"));
        assertTrue(texts.contains("VantageScore 3.0 as of 11/30/2026"));
        assertTrue(texts.contains("Balances are high compared to credit limits"));
        assertTrue(PlugInCore.getInstance().getCreditScoreManager().hasScore());

        app.view("tvUnEnroll").performClick();
        app.waitFor(1);
        app.view("Stop").performClick();
        app.waitFor(2);
        assertFalse(PlugInCore.getInstance().getCreditScoreManager().hasScore());
        assertEquals(AccountPresenter.class, PlugInCore.getInstance().getNavigator().currentFactory().getClass());
    }
}
