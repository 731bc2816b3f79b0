package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.payments.view.PaymentOptionGroupView;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import stubservers.plugin.PluginServer;

/**
 * The card plug-in's payments, bank accounts, autopay and paperless statements, from the account
 * home of a user signed in through the app's Sypi module, against the server stand-in. rpayne pays
 * and enrolls; apayne and cpayne have autopay set up.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    /** An amount paid from a stored bank on a chosen date is confirmed; Done shows the account home, balance and name, with the payment. */
    @Test
    public void paysFromAStoredBankOnAChosenDate() throws Exception {
        RunningApp app = signedIn("rpayne");
        LocalDate date = LocalDate.now().plusDays(3);
        String number = pay(app, "4250", date);

        assertTrue(app.visibleTexts().containsAll(java.util.List.of("Payment Scheduled", "$42.50", "Checking 6789", date.format(SHOWN))));
        app.view("Done").performClick();
        app.waitFor(2);
        Transaction payment = activity(number);
        assertEquals(4250, payment.getAmount());
        assertEquals(Transaction.TransactionStatus.SCHEDULED, payment.getTransactionStatus());
        assertEquals(date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), payment.getScheduledDate());
        java.util.List<String> home = app.visibleTexts();
        assertTrue(home.toString(), home.containsAll(java.util.List.of("Current balance", "Payment - Thank you")));
        assertTrue(home.stream().anyMatch(text -> text.endsWith(",\nRae")));
    }

    /** An empty amount can't be submitted; one above the balance gets the server's refusal. */
    @Test
    public void anEmptyAmountOrOneAboveTheBalanceIsRefused() throws Exception {
        RunningApp app = signedIn("rpayne");
        app.view("btnMakePayment").performClick();
        app.waitFor(2);
        otherAmount(app, "");
        assertFalse(app.view("select_payment_continue").isEnabled());

        otherAmount(app, "50000");
        app.view("select_payment_continue").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("The payment amount is more than your current balance."));
    }

    /** A payment the server fails to process shows the failure screen. */
    @Test
    public void aServerFailureShowsTheFailureScreen() throws Exception {
        RunningApp app = signedIn("rpayne");
        app.view("btnMakePayment").performClick();
        app.waitFor(2);
        app.view("Old Savings 4321").performClick();
        app.view("select_payment_continue").performClick();
        app.waitFor(2);
        assertTrue(app.visibleTexts().containsAll(java.util.List.of("Payment Not Processed", "We were unable to process your payment.")));
    }

    /** Back from the bank list returns to the payment, and back from the payment to the account home. */
    @Test
    public void backLeavesTheBankListThenThePayment() throws Exception {
        RunningApp app = signedIn("rpayne");
        app.view("btnMakePayment").performClick();
        app.waitFor(2);
        app.view("Edit banks").performClick();
        app.waitFor(1);
        app.top().onBackPressed();
        app.waitFor(1);
        assertTrue(app.visibleTexts().contains("Make a Payment"));
        app.top().onBackPressed();
        app.waitFor(2);
        assertTrue(app.visibleTexts().contains("Current balance"));
    }

    /** Pays an other amount (digits of cents) from the first bank, on the date chosen in the calendar if any; gives the confirmation number. */
    static String pay(RunningApp app, String cents, LocalDate date) throws Exception {
        app.view("btnMakePayment").performClick();
        app.waitFor(2);
        otherAmount(app, cents);
        if (date != null) {
            app.view("select_payment_date_change").performClick();
            app.waitFor(1);
            Date day = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
            Predicate<CalendarCellView> chosen = cell -> cell.isClickable() && cell.cellData.getDate() != null
                    && DateHelper.isSameDay(day, cell.cellData.getDate());
            if (find(app.window(), CalendarCellView.class, chosen) == null) {
                app.view("ivNextButton").performClick();
                app.waitFor(1);
            }
            find(app.window(), CalendarCellView.class, chosen).performClick();
            app.view("select_payment_date_select_button").performClick();
            app.waitFor(1);
        }
        app.view("select_payment_continue").performClick();
        app.waitFor(2);
        return ((TextView) app.view("payment_confirmation_conf_number_value")).getText().toString();
    }

    /** Picks the other-amount option of the payment screen and types the amount. */
    static void otherAmount(RunningApp app, String cents) {
        PaymentOptionGroupView options = (PaymentOptionGroupView) app.view("paymentOptionGroup");
        options.getOption(options.getOptionCount() - 1).performClick();
        options.getSelectedOption().getRightEditText().setText(cents);
        app.idle();
    }

    /** The loaded activity's transaction with this payment id. */
    static Transaction activity(String paymentId) {
        for (Transaction transaction : PlugInCore.getInstance().getUiController().getPaymentList(null).getTransactions()) {
            if (transaction.getPaymentId().equals(paymentId)) return transaction;
        }
        throw new AssertionError("No " + paymentId + " in the activity");
    }

    static void type(RunningApp app, String field, String text) {
        ((TextInputLayout) app.view(field)).getEditText().setText(text);
    }

    static <T extends View> T find(View view, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && matches.test(type.cast(view))) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, matches);
            if (found != null) return found;
        }
        return null;
    }

    static RunningApp signedIn(String user) throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        app.call("Sypi.goToSyPi", "[]");
        type(app, "etUserName", user);
        type(app, "etPassword", "Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
        return app;
    }
}
