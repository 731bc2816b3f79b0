package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card plug-in's More menu, opened from the account home's toolbar, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /** More lists the entries; each entry opens its screen and back returns to the menu; the test entries post a push and copy the device id. */
    @Test
    public void moreMenuEntriesOpenTheirScreens() throws Exception {
        RunningApp app = openMore();
        String[] entries = {"View Profile", "Manage Cardholders", "Report Lost or Stolen Card", "Notification settings", "Log In Settings", "Statement Settings", "Freeze Account", "Terms & Conditions", "Privacy policy", "Contact us", "Accessibility", "Wallet Settings"};
        Class<?>[] screens = {ProfileController.class, AuthorizedUsersPresenter.class, LostStolenControl.class, AlertsSettingsPresenter.class, LoginSettingsPage.class, EStatementEnrollmentPresenter.class, FreezeCardListener.class, SharePdfItem.class, SharePdfItem.class, AccountScreen.ContactScreen.class, SharePdfItem.class, WalletPresenter.class};
        tap(app, "Test Push Notification");
        assertEquals("Test Push Notification", shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0)).getContentTitle());
        tap(app, "Copy Device Identifier");
        assertEquals(PlugInCore.getInstance().getDispatcher().getDeviceInfo().getDeviceId(), RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        for (int i = 0; i < entries.length; i++) {
            tap(app, entries[i]);
            assertEquals(entries[i], screens[i], PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
            app.top().onBackPressed();
            app.waitFor(1);
            assertEquals(AccountScreen.class, PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
        }
        // The wallet flow's screens go with it: back from the wallet screen after the identity check returns to the menu too.
        tap(app, "Wallet Settings");
        app.view("Verify identity").performClick();
        app.waitFor(2);
        CardFeaturesTest.verify(app, "321", "04/12/1985");
        assertEquals(WalletVerifiedPresenter.class, PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
        app.top().onBackPressed();
        app.waitFor(1);
        assertEquals(AccountScreen.class, PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
    }

    /** A client whose config has tutorial pages lists Tutorials, which shows those pages; done, the menu shows again. */
    @Test
    public void tutorialsShowTheirPages() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[4, \"" + stubservers.plugin.PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        AccountTest.signIn(app);
        app.view("btnContinue").performClick();
        app.waitFor(1);
        app.view("btnContinue").performClick();
        app.waitFor(1);
        more(app);
        tap(app, "Tutorials");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(java.util.Arrays.asList("Tutorials", "See your credit score")));
        app.view("btnContinue").performClick();
        app.waitFor(1);
        app.view("btnContinue").performClick();
        app.waitFor(1);
        assertEquals(AccountScreen.class, PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
    }

    /** Contact us lists the server's contacts; a tap on a phone dials it, a website opens in the web container. */
    @Test
    public void contactUsListsTheContactsAndATapDials() throws Exception {
        RunningApp app = openMore();
        tap(app, "Contact us");
        assertTrue(app.visibleTexts().containsAll(java.util.Arrays.asList("We are here to help.", "Customer service", "Email: help@bank.example", "Lost or stolen cards", "Card security")));
        app.view("sypi_contact_block_text_phone").performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());

        app.view("Card security").performClick();
        app.waitFor(1);
        WebView page = (WebView) app.view("sypi_web_view");
        assertEquals("https://bank.example/security", shadowOf(page).getLastLoadedUrl());
    }

    /** The terms entry opens the plug-in's terms document in the web container, titled. */
    @Test
    public void termsOpenInTheWebContainer() throws Exception {
        RunningApp app = openMore();
        tap(app, "Terms & Conditions");
        WebView page = (WebView) app.view("sypi_web_view");
        assertEquals(PlugInCore.getInstance().getAssetUrl("terms_and_conditions"), shadowOf(page).getLastLoadedUrl());
        assertTrue(app.visibleTexts().contains("Terms & Conditions"));
    }

    static RunningApp openMore() throws Exception {
        RunningApp app = AccountTest.signedIn();
        more(app);
        return app;
    }

    /** Taps More on the account home's toolbar. */
    static void more(RunningApp app) throws Exception {
        android.view.Menu menu = PlugInCore.getInstance().getNavigator().getToolbarControl().getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("More".equals(menu.getItem(i).getTitle())) ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        app.waitFor(1);
    }

    /** Scrolls the More menu to the row that shows that label, as a user does, and taps it. */
    static void tap(RunningApp app, String entry) throws Exception {
        MoreMenuView menu = RunningApp.find(app.window(), MoreMenuView.class);
        for (int i = 0; i < menu.adapter.items.size(); i++) {
            if (entry.equals(((MoreMenuView.MenuItem) menu.adapter.items.get(i)).title)) menu.scrollToPosition(i);
        }
        app.waitFor(0.5);
        ((android.view.View) app.view(entry).getParent()).performClick();
        app.waitFor(2);
    }
}
