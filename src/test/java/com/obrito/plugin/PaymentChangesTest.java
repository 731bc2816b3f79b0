package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cancelling a scheduled payment, adding and deleting a bank account and going paperless, signed in
 * as rpayne through the app (helpers in PaymentsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChangesTest {

    /** A payment scheduled a week ahead, opened from the activity, is cancelled (its prompt names its date), and the activity shows it cancelled. */
    @Test
    public void cancelsAPendingPayment() throws Exception {
        RunningApp app = PaymentsTest.signedIn("rpayne");
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(7);
        String number = PaymentsTest.pay(app, "1500", day);
        app.view("Done").performClick();
        app.waitFor(2);
        app.view("activityCard").performClick();
        app.waitFor(2);
        RewardsTest.tap(app.view("$15.00"));
        app.waitFor(1);

        app.view("Cancel Payment").performClick();
        app.waitFor(1);
        String prompt = "Cancel your payment of $15.00 scheduled for " + day.format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US)) + "?";
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(prompt));
        app.view("Yes, Cancel").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().containsAll(java.util.List.of("Payment Cancelled", "$15.00", number)));
        app.view("Done").performClick();
        app.waitFor(2);
        app.view("activityCard").performClick();
        app.waitFor(2);
        java.util.List<String> activity = app.visibleTexts();
        assertEquals(activity.toString(), "Canceled", activity.get(activity.indexOf("$15.00") - 1));
    }

    /** A bank account added from the payment screen is listed there, and deleting it takes it off. */
    @Test
    public void addsABankAccountAndDeletesIt() throws Exception {
        RunningApp app = PaymentsTest.signedIn("rpayne");
        app.view("btnMakePayment").performClick();
        app.waitFor(2);
        app.view("select_payment_source_edit").performClick();
        app.waitFor(1);
        PaymentsTest.type(app, "etRoutingNumber", "011000138");
        PaymentsTest.type(app, "etAccountNumber", "4444333322");
        PaymentsTest.type(app, "etConfirmAccountNumber", "4444333322");
        PaymentsTest.type(app, "etNickname", "Joint");
        app.view("btnDone").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().containsAll(java.util.List.of("Make a Payment", "Joint 3322", "Joint 3322 was added.")));

        app.view("select_payment_source_edit").performClick();
        app.waitFor(1);
        ((com.google.android.material.tabs.TabLayout) app.view("tabLayout")).getTabAt(1).select();
        app.view("Joint 3322").performClick();
        app.waitFor(1);
        app.view("Delete").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Joint 3322 was deleted."));
        assertFalse(app.visibleTexts().contains("Joint 3322"));
    }

    /**
     * The account home's go-paperless footer enrolls in electronic statements, which are kept and take the footer away;
     * the More menu's statement settings switch back to paper, and the footer is offered again.
     */
    @Test
    public void goesPaperlessAndBackToPaper() throws Exception {
        RunningApp app = PaymentsTest.signedIn("rpayne");
        assertTrue(app.view("paperlessCardFooter").isShown());
        app.view("paperlessCardFooter").performClick();
        app.waitFor(1);
        choose(app, "Electronic only");
        assertEquals(StatementDeliveryPreference.ELECTRONIC, PlugInCore.getInstance().getFlowController().getEnrollmentStatusType());
        assertFalse(app.view("paperlessCardFooter").isShown());

        android.view.Menu menu = PlugInCore.getInstance().getNavigator().getToolbarControl().getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("More".equals(menu.getItem(i).getTitle())) ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        app.waitFor(1);
        ((android.view.View) app.view("Statement Settings").getParent()).performClick();
        app.waitFor(1);
        choose(app, "Paper");
        assertEquals(StatementDeliveryPreference.PAPER, PlugInCore.getInstance().getFlowController().getEnrollmentStatusType());
        assertTrue(app.view("paperlessCardFooter").isShown());
    }

    /** Picks a delivery on the enrollment form, agrees, submits and closes the confirmation. */
    private static void choose(RunningApp app, String delivery) throws Exception {
        app.view(delivery).performClick();
        app.view("I agree to the paperless terms.").performClick();
        app.view("Submit").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("You're Enrolled"));
        app.view("Close").performClick();
        app.waitFor(2);
    }
}
