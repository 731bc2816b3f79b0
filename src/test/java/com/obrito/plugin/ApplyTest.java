package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.PlugInHost;
import com.soltavan.android.belk.test.RunningApp;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubservers.plugin.PluginServer;

/** The apply jobs, started as the host app starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    final Decisions decisions = new Decisions();

    /** The host's approval callback, kept in the decisions it is told: the plug-in holds it only weakly, so the host holds it. */
    static class Decisions extends ArrayList<String> implements SypiApprovalData.Callback {
        @Override public void onDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData data) {
            add(decision + " " + data.getReferenceNumber() + " " + data.getLastName() + " " + data.getLast4ssn());
        }
        @Override public void onOfferDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData.OfferData offerData) {
            add(decision.toString());
        }
        @Override public void onCloseEvent(SypiApprovalData.ApplyDecision decision) { }
    }

    /** The host app starts the plug-in on the server stand-in and sets its approval callback. */
    static RunningApp start(Decisions decisions) throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        SynchronyPlugIn.getInstance().setApplyApprovalCallback(decisions);
        return app;
    }

    static void type(RunningApp app, String id, String text) throws Exception {
        View v = app.view(id);
        if (v instanceof TextInputLayout) v = ((TextInputLayout) v).getEditText();
        ((TextView) v).setText(text);
    }

    static void click(RunningApp app, String id, int seconds) throws Exception {
        app.view(id).performClick();
        app.waitFor(seconds);
    }

    /** With the host's prefill data the sign-in screen offers Apply; its dialog's OK opens the config's apply page. */
    @Test
    public void applyOnTheSignInOpensTheApplyPage() throws Exception {
        RunningApp app = start(decisions);
        ApplyPreFillData data = new ApplyPreFillData();
        data.setFirstName("Ana");
        SynchronyPlugIn.getInstance().setPreFillApplyData(data);
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(1);
        app.view("Apply").performClick();
        app.idle();
        app.newStarted();
        app.view("OK").performClick();
        app.idle();
        assertEquals("https://www.example.com/apply", app.newStarted().get(0).getDataString());
    }

    /** The full form, from the host's start through its three pages to the decision. */
    RunningApp apply(String first, String last, String ssn, String dob) throws Exception {
        RunningApp app = start(decisions);
        SynchronyPlugIn.getInstance().startApply(true);
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(2);
        type(app, "etFirstName", first);
        type(app, "etLastName", last);
        type(app, "etAddressLine1", "1 Main St");
        type(app, "etCity", "Charlotte");
        type(app, "etZip", "28202");
        type(app, "etPhoneNum", "7045550123");
        type(app, "etEmailAddr", "jane@example.com");
        type(app, "etConfirmEmailAddr", "jane@example.com");
        type(app, "etSsn", ssn);
        type(app, "etDob", dob);
        type(app, "etIncome", "52000");
        ((StateAdapterLayout) app.view("state_adapter_layout")).setSelectedState("NC");
        app.idle();
        return app;
    }

    void submit(RunningApp app) throws Exception {
        click(app, "btnCallToAction", 1);
        app.view("optElectronic").performClick();
        click(app, "btnCallToAction", 1);
        app.view("cbAccept").performClick();
        click(app, "btnCallToAction", 2);
    }

    @Test
    public void applyIsApprovedWithACreditLimitAndTheHostIsTold() throws Exception {
        RunningApp app = apply("Jane", "Doe", "123456789", "01/02/1980");
        // a second callback the host registers is told too; the first one stays
        Decisions second = new Decisions();
        SynchronyPlugIn.getInstance().setApplyApprovalCallback(second);
        submit(app);
        // 10% of the 52,000 income in the top tier; the temporary line is a quarter of it.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("$5,200.00"));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("$1,300.00"));
        assertEquals(1, decisions.size());
        assertTrue(decisions.get(0), decisions.get(0).matches("APPROVAL_SUCCESS K\\d+ Doe 6789"));
        assertEquals(decisions, second);
    }

    /** The host's data share fills the form, street address and city included: nothing is typed into them. */
    @Test
    public void aDataSharePrefillsTheFormThroughToTheDecision() throws Exception {
        RunningApp app = start(decisions);
        PlugInHost.call(app, "preFillWithDataShare", "[\"DS-1001\"]");
        app.waitFor(2);
        SynchronyPlugIn.getInstance().startApplyForm();
        app.call("Sypi.goToSyPi", "[]");
        app.waitFor(2);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(java.util.Arrays.asList("1 Main St", "Charlotte")));
        type(app, "etConfirmEmailAddr", "jane.doe@example.com");
        type(app, "etSsn", "123456789");
        type(app, "etDob", "01/02/1980");
        type(app, "etIncome", "52000");
        app.idle();
        submit(app);
        assertEquals(1, decisions.size());
        assertTrue(decisions.get(0), decisions.get(0).matches("APPROVAL_SUCCESS K\\d+ Doe 6789"));
    }

    @Test
    public void applyIsDeclinedAsTheServerDecides() throws Exception {
        RunningApp app = apply("Bob", "Loe", "456789012", "07/11/1985");
        submit(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("We're unable to approve your application"));
        assertEquals(1, decisions.size());
        assertTrue(decisions.get(0), decisions.get(0).matches("APPROVAL_DECLINED K\\d+ Loe 9012"));
    }

    @Test
    public void applyIsReferredAsTheServerDecides() throws Exception {
        RunningApp app = apply("Ann", "Poe", "345678901", "05/20/1990");
        submit(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Your application is under review"));
        assertEquals(1, decisions.size());
        assertTrue(decisions.get(0), decisions.get(0).matches("APPROVAL_PENDING K\\d+ Poe 8901"));
    }

    @Test
    public void aBadDateOfBirthIsRefused() throws Exception {
        RunningApp app = apply("Jane", "Doe", "123456789", "02/30/1980");
        // February has no 30th: the form stays closed until the date is one.
        assertFalse(app.view("btnCallToAction").isEnabled());
        type(app, "etDob", "01/02/1980");
        app.idle();
        assertTrue(app.view("btnCallToAction").isEnabled());
    }

}
