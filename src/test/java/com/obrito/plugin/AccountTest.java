package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.material.textfield.TextInputLayout;
import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubservers.plugin.PluginServer;

/** The card plug-in's account screens, signed in through the app's Sypi module against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** After sign-in the account home shows the server's balance, minimum due, due date and recent activity. */
    @Test
    public void accountHomeShowsTheServersAccount() throws Exception {
        RunningApp app = signedIn();
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("$266.05"));
        assertTrue(texts.contains("$1,179.95 available credit"));
        assertTrue(texts.contains("$25.00 minimum due"));
        // The last statement closed 20 days ago; its payment is due 25 days after.
        assertTrue(texts.contains(LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault()))));
        assertTrue(texts.contains("**** 1234"));
        assertEquals("Belk.com order", texts.get(texts.indexOf("Recent activity") + 1));
    }

    /** The partner data the host's callback is told; held here, as the plug-in holds the callback only weakly. */
    final List<com.obrito.plugin.model.PartnerData> partnerData = new ArrayList<>();
    final SynchronyPlugIn.PartnerDataCallback partnerDataCallback = partnerData::add;

    /** After the sign-in the host's partner data callback is told the account's partner and a JWT whose payload names it and the user. */
    @Test
    public void signInTellsTheHostThePartnersJwt() throws Exception {
        RunningApp app = started();
        SynchronyPlugIn.getInstance().setPartnerDataCallback(partnerDataCallback);
        signIn(app);
        assertEquals("belk", partnerData.get(0).partnerId);
        String payload = new String(java.util.Base64.getUrlDecoder().decode(partnerData.get(0).jwt.split("\\.")[1]), StandardCharsets.UTF_8);
        assertTrue(payload, payload.contains("\"sub\":\"belk\"") && payload.contains("\"user_id\":\"jdoe\""));
    }

    /** Activity lists the transactions page by page (newest first, by status), and a billing cycle filter narrows it to that cycle's. */
    @Test
    public void activityPagesAndFiltersByBillingCycle() throws Exception {
        RunningApp app = signedIn();
        RecyclerView list = openActivity(app);
        TransactionListAdapter adapter = (TransactionListAdapter) list.getAdapter();
        assertEquals(5, transactions(adapter).size());
        assertEquals("T10", transactions(adapter).get(0).getPaymentId());
        assertEquals(Arrays.asList(TransactionStatusMapper.TransactionStatus.PROCESSING, transactions(adapter).get(0),
                TransactionStatusMapper.TransactionStatus.COMPLETED), adapter.getItems().subList(0, 3));

        // The user scrolls to the end: the next page is appended.
        list.scrollToPosition(adapter.getItemCount() - 1);
        app.waitFor(0.5);
        ((TransactionsView) list.getParent()).scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        app.waitFor(2);
        assertEquals(10, transactions(adapter).size());

        // The cycle that closed a month before the last one: 80 to 51 days ago, T1 and T2.
        app.view("tvFilter").performClick();
        app.waitFor(1);
        app.view(LocalDate.now().minusDays(20).minusMonths(1).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))).performClick();
        app.view("doneButton").performClick();
        app.waitFor(2);
        List<Transaction> filtered = transactions((TransactionListAdapter) ((RecyclerView) app.view("activitiesList")).getAdapter());
        assertEquals(Arrays.asList("T2", "T1"), Arrays.asList(filtered.get(0).getPaymentId(), filtered.get(1).getPaymentId()));
        assertEquals(2, filtered.size());
    }

    /** A transaction of the activity opens its details. */
    @Test
    public void transactionOpensItsDetails() throws Exception {
        RunningApp app = signedIn();
        // Position 3: the first posted one (after the pending header, T10 and the posted header).
        openActivity(app).findViewHolderForAdapterPosition(3).itemView.performClick();
        app.waitFor(1);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Transaction details"));
        assertEquals("$22.99", texts.get(texts.indexOf("Amount") + 1));
        assertEquals("Belk Durham", texts.get(texts.indexOf("Location") + 1));
        assertEquals("Posted", texts.get(texts.indexOf("Status") + 1));
    }

    /** Statements list the billing cycles, and a tapped one downloads as a PDF that a viewer opens. */
    @Test
    public void statementDownloadsAndOpens() throws Exception {
        RunningApp app = signedIn();
        app.view("tvViewStatementsLink").performClick();
        app.waitFor(2);
        RecyclerView statements = (RecyclerView) app.view("statementsList");
        assertEquals(6, statements.getAdapter().getItemCount());
        statements.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = null;
        for (int i = 0; i < 200 && opened == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent intent : app.idle()) opened = intent;
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        String pdf = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "statement.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("Minimum payment due $25.00"));
    }

    /** Sign-out from JavaScript ends the signed-in session and the plug-in shows its sign-in screen. */
    @Test
    public void logoutEndsTheSignedInSession() throws Exception {
        RunningApp app = signedIn();
        assertTrue(app.call("Sypi.logout", "[]").resolved);
        app.waitFor(1);
        assertFalse(PlugInCore.getInstance().getSessionManager().isLoggedIn());
        assertTrue(app.view("btnLogin").isShown()); // with the kept user id: its title gives way to "Not you?"
    }

    /** The host's data calls reject without a signed-in user and then give the signed-in user's account. */
    @Test
    public void hostDataCallsGiveTheSignedInUsersData() throws Exception {
        RunningApp app = started();
        for (String call : new String[]{"Sypi.fetchAccount", "Sypi.fetchOffers", "Sypi.fetchSnapshot"}) {
            RunningApp.Result result = app.call(call, "[]");
            assertTrue(call + " " + result, result.settled && !result.resolved);
        }

        signIn(app);
        RunningApp.Result account = app.call("Sypi.fetchAccount", "[]");
        assertEquals("Jane", ((ReadableMap) account.value).getString("firstName"));
        assertEquals("Doe", ((ReadableMap) account.value).getString("lastName"));
        RunningApp.Result snapshot = app.call("Sypi.fetchSnapshot", "[]");
        ReadableMap card = ((ReadableArray) snapshot.value).getMap(0);
        assertEquals("1234", card.getString("accountEnding"));
        assertEquals("$266.05", card.getString("currentBalance"));
        assertEquals("$25.00", card.getString("minimumDue"));
        RunningApp.Result offers = app.call("Sypi.fetchOffers", "[]");
        assertTrue(offers.toString(), offers.resolved && offers.value instanceof ReadableArray);
    }

    /** Opens the activity from the account home; gives its list once the first page is shown. */
    static RecyclerView openActivity(RunningApp app) throws Exception {
        app.view("activityCard").performClick();
        app.waitFor(2);
        return (RecyclerView) app.view("activitiesList");
    }

    static List<Transaction> transactions(TransactionListAdapter adapter) {
        List<Transaction> found = new ArrayList<>();
        for (Marker item : adapter.getItems()) if (item instanceof Transaction) found.add((Transaction) item);
        return found;
    }

    /** The app with jdoe signed in to the card plug-in, its account home loaded. */
    static RunningApp signedIn() throws Exception {
        RunningApp app = started();
        signIn(app);
        return app;
    }

    /** The app with the card plug-in initialized against its server stand-in. */
    static RunningApp started() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        return app;
    }

    static void signIn(RunningApp app) throws Exception {
        app.call("Sypi.goToSyPi", "[]");
        ((TextInputLayout) app.view("etUserName")).getEditText().setText("jdoe");
        ((TextInputLayout) app.view("etPassword")).getEditText().setText("Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
    }
}
