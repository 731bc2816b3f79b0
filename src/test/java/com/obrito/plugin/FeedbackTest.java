package com.obrito.plugin;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubservers.plugin.PluginServer;

/** The feedback survey, offered on a second sign-in to a client whose config has it (client 4). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** The prompt leads to the score page and the star page; both answers are sent and the server's acceptance shows the thank-you page. */
    @Test
    public void surveySendsItsAnswers() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[4, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        AccountTest.signIn(app);
        app.view("btnContinue").performClick();
        app.view("btnContinue").performClick();
        app.waitFor(1);
        TutorialTest.signInAgain(app);

        app.view("giveFeedback").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().toString().contains("How likely are you to recommend"));
        described(app, "sypi_feedback_digit_item_9").performClick();
        app.view("btnContinue").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Overall, how satisfied are you with the app?"));
        described(app, "sypi_feedback_star_unfilled_item_5").performClick();
        app.view("btnSubmit").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Thank you for your feedback"));
    }

    /** The shown view with this content description (the survey's scale items have generated ids). */
    static View described(RunningApp app, String description) {
        ArrayList<View> found = new ArrayList<>();
        app.window().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }
}
