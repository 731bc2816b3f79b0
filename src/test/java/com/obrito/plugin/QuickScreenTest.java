package com.obrito.plugin;

import static com.obrito.plugin.ApplyTest.click;
import static com.obrito.plugin.ApplyTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.soltavan.android.belk.test.RunningApp;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A quick-screen offer, opened as the host app opens it with its acceptance id, accepted or declined. */
@RunWith(RobolectricTestRunner.class)
public class QuickScreenTest {
    final ApplyTest.Decisions decisions = new ApplyTest.Decisions();

    RunningApp quickScreen(String acceptance) throws Exception {
        RunningApp app = start(decisions);
        ApplyPreFillData data = new ApplyPreFillData();
        data.setLastName("Doe");
        Intent intent = new Intent(app.top(), SynchronyPlugInActivity.class);
        SynchronyPlugIn.addQuickScreenPreFillData(intent, acceptance, data);
        app.top().startActivity(intent);
        app.waitFor(2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("You're pre-approved for the Belk Rewards Card"));
        return app;
    }

    @Test
    public void aQuickScreenOfferIsAccepted() throws Exception {
        RunningApp app = quickScreen("QS-1001");
        click(app, "continue_button", 2);
        // Accepting opens the application, prefilled from the offer, for the applicant's SSN.
        assertEquals(List.of("QUICK_SCREEN_SUCCESS"), decisions);
        assertTrue(app.view("etSsn").isShown());
    }

    @Test
    public void aQuickScreenOfferIsDeclined() throws Exception {
        RunningApp app = quickScreen("QS-1001");
        click(app, "decline_button", 2);
        assertEquals(List.of("QUICK_SCREEN_DECLINE"), decisions);
    }
}
