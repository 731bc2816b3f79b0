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

    /** More lists the entries; each entry opens its screen and back returns to the menu (the wallet screen, last, clears the history as a root does). */
    @Test
    public void moreMenuEntriesOpenTheirScreens() throws Exception {
        RunningApp app = openMore();
        String[] entries = {"Report Lost or Stolen Card", "Statement Settings", "Freeze Account", "Terms & Conditions", "Privacy policy", "Contact us", "Wallet Settings"};
        Class<?>[] screens = {LostStolenControl.class, EStatementEnrollmentPresenter.class, FreezeCardListener.class, SharePdfItem.class, SharePdfItem.class, AccountScreen.ContactScreen.class, WalletPresenter.class};
        for (int i = 0; i < entries.length; i++) {
            ((android.view.View) app.view(entries[i]).getParent()).performClick();
            app.waitFor(1);
            assertEquals(entries[i], screens[i], PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
            if (i == entries.length - 1) break;
            app.top().onBackPressed();
            app.waitFor(1);
            assertEquals(AccountScreen.class, PlugInCore.getInstance().getNavigator().getCurrentControl().getClass());
        }
    }

    /** Contact us lists the server's contacts; a tap on a phone dials it, a website opens in the web container. */
    @Test
    public void contactUsListsTheContactsAndATapDials() throws Exception {
        RunningApp app = openMore();
        ((android.view.View) app.view("Contact us").getParent()).performClick();
        app.waitFor(1);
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
        ((android.view.View) app.view("Terms & Conditions").getParent()).performClick();
        app.waitFor(1);
        WebView page = (WebView) app.view("sypi_web_view");
        assertEquals(PlugInCore.getInstance().getAssetUrl("terms_and_conditions"), shadowOf(page).getLastLoadedUrl());
        assertTrue(app.visibleTexts().contains("Terms & Conditions"));
    }

    private static RunningApp openMore() throws Exception {
        RunningApp app = AccountTest.signedIn();
        android.view.Menu menu = PlugInCore.getInstance().getNavigator().getToolbarControl().getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("More".equals(menu.getItem(i).getTitle())) ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
        }
        app.waitFor(1);
        return app;
    }
}
