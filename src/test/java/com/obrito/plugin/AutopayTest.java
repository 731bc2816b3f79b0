package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Autopay set up, modified and cancelled from the account home: rpayne enrolls; apayne and cpayne
 * have autopay set up (helpers in PaymentsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AutopayTest {

    /** Autopay set up from the account home, with its terms opened, is kept and shows as on. */
    @Test
    public void enrollsInAutopay() throws Exception {
        RunningApp app = PaymentsTest.signedIn("rpayne");
        app.view("tvEnrollAutoPay").performClick();
        app.waitFor(2);
        AutoPayEnrollView form = PaymentsTest.find(app.window(), AutoPayEnrollView.class, view -> true);
        form.termsLinkSpan.onClick(form.termsAndConditionsText);
        app.waitFor(2);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(
                PlugInCore.getInstance().getAppContext().getFilesDir(), "AutoPayTerms.pdf").toPath())).startsWith("%PDF"));
        assertNotNull(PlugInCore.getInstance().getWalletStore().getTermsUri());

        app.window().findViewById(R.id.rbBalance).performClick();
        app.view("cbReadAndAgree").performClick();
        app.view("continueButton").performClick();
        app.waitFor(1);
        app.view("Submit").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Autopay Is Set Up"));
        app.view("Done").performClick();
        PlugInCore.getInstance().getWalletStore().loadAutoPay();
        app.waitFor(1);
        assertTrue(PlugInCore.getInstance().getWalletStore().isEnrolled());
        assertEquals(com.obrito.plugin.model.AutoPay.Option.STATEMENT_BALANCE,
                PlugInCore.getInstance().getWalletStore().getAutoPay().getPaymentOption());
    }

    /** Autopay's bank changed from its summary is kept. */
    @Test
    public void modifiesAutopay() throws Exception {
        RunningApp app = PaymentsTest.signedIn("apayne");
        app.view("tvEnrollAutoPay").performClick();
        app.waitFor(2);
        app.view("Modify Autopay").performClick();
        app.waitFor(2);
        app.view("Savings 6777").performClick();
        app.view("cbReadAndAgree").performClick();
        app.view("continueButton").performClick();
        app.waitFor(1);
        app.view("Submit Changes").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Autopay Updated"));
        PlugInCore.getInstance().getWalletStore().loadAutoPay();
        assertEquals("B3", PlugInCore.getInstance().getWalletStore().getAutoPay().getBankAccount().getBankId());
    }

    /** Autopay cancelled from its summary is off. */
    @Test
    public void cancelsAutopay() throws Exception {
        RunningApp app = PaymentsTest.signedIn("cpayne");
        app.view("tvEnrollAutoPay").performClick();
        app.waitFor(2);
        app.view("Cancel Autopay").performClick();
        app.waitFor(1);
        app.view("primaryButton").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Autopay Cancelled"));
        assertFalse(PlugInCore.getInstance().getWalletStore().isEnrolled());
    }
}
