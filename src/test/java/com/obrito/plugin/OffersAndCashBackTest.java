package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The account home's offers and cash back cards, signed in against the plug-in's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OffersAndCashBackTest {
    private final RewardsTest plugIn = new RewardsTest();

    @After
    public void leavePlugIn() {
        plugIn.leavePlugIn();
    }

    /** The home card pages through the current, shown offers (not hidden or ended ones); a tapped offer opens its details. */
    @Test
    public void offersListOnTheHomeCardAndOpenTheirDetails() throws Exception {
        RunningApp app = plugIn.signIn(1);
        ViewPager pager = (ViewPager) app.view("vpOffers");
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(app.visibleTexts().contains("Offers for you"));

        pager.getChildAt(0).performClick();
        app.waitFor(1);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("20% off home goods"));
        assertTrue(texts.contains("Take 20% off home goods in stores and online with your card."));
        assertTrue(texts.contains("Valid until Jan 31, 2099"));
        assertTrue(app.view("btnOfferUrl").isShown());
    }

    /** A card without cash back (a store card) has no cash back card; a dual card's shows the year's total and opens its categories. */
    @Test
    public void cashBackShowsItsCategories() throws Exception {
        RunningApp app = plugIn.signIn(3, "mlee");
        assertTrue(app.view("cashBackRewardsCard").isShown());
        assertTrue(app.visibleTexts().contains("$86.00"));

        app.view("cashBackRewardsCard").performClick();
        app.waitFor(1);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("Store purchases") && texts.contains("Dining"));
        assertTrue(texts.contains("$54.00") && texts.contains("$32.00"));
    }

    @Test
    public void storeCardHasNoCashBackCard() throws Exception {
        RunningApp app = plugIn.signIn(3);
        assertFalse(app.view("cashBackRewardsCard").isShown());
    }
}
