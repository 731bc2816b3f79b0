package com.obrito.plugin;

import static com.obrito.plugin.ApplyTest.click;
import static com.obrito.plugin.ApplyTest.start;
import static com.obrito.plugin.ApplyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.apply.networking.DataShareResponse;
import com.soltavan.android.belk.test.RunningApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prequal and prefill jobs, started as the host app starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrequalTest {
    final ApplyTest.Decisions decisions = new ApplyTest.Decisions();

    @Test
    public void prequalWithTheLastFourShowsAnOfferThatIsAccepted() throws Exception {
        RunningApp app = start(decisions);
        SynchronyPlugIn.getInstance().startApplyPrequal();
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(2);
        type(app, "etSsn", "6789");
        click(app, "btnCallToAction", 2);
        click(app, "btnContinue", 1);
        type(app, "etDob", "01/02/1980");
        type(app, "etIncome", "52000");
        app.view("optElectronic").performClick();
        app.idle();
        click(app, "btnContinue", 2);
        click(app, "continueButton", 1);
        click(app, "continueButton", 1);
        app.view("cbAccept").performClick();
        click(app, "btnCallToAction", 2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Congratulations, you're approved!"));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("$5,200.00"));
    }

    @Test
    public void prequalWithNoOfferShowsTheNoOfferScreen() throws Exception {
        RunningApp app = start(decisions);
        SynchronyPlugIn.getInstance().startApplyPrequal();
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(2);
        type(app, "etSsn", "9012");
        click(app, "btnCallToAction", 2);
        click(app, "btnContinue", 1);
        type(app, "etDob", "07/11/1985");
        type(app, "etIncome", "52000");
        app.view("optElectronic").performClick();
        app.idle();
        click(app, "btnContinue", 2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("We're unable to prequalify you right now"));
    }

    @Test
    public void aDataSharePrefillsTheForm() throws Exception {
        RunningApp app = start(decisions);
        List<DataShareResponse> got = new ArrayList<>();
        SynchronyPlugIn.getInstance().preFillWithDataShare("DS-1001", new SyfCallback<DataShareResponse>() {
            @Override public void onComplete(DataShareResponse result) { got.add(result); }
            @Override public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        app.waitFor(2);
        SynchronyPlugIn.getInstance().startApply(true);
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(2);
        assertEquals(1, got.size());
        assertEquals("Jane", ((TextInputLayout) app.view("etFirstName")).getEditText().getText().toString());
    }
}
