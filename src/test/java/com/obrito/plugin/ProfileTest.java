package com.obrito.plugin;

import static org.junit.Assert.assertTrue;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The card plug-in's profile, signed in through the app's Sypi module against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The profile shows the server's profile with every value partly masked. */
    @Test
    public void profileShowsMaskedData() throws Exception {
        RunningApp app = MoreMenuTest.openMore();
        MoreMenuTest.tap(app, "View Profile");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Jane Doe"));
        assertTrue(texts.toString(), texts.contains("Email: j******e@example.com"));
        assertTrue(texts.toString(), texts.contains("Mobile: *** *** 1234"));
        assertTrue(texts.toString(), texts.contains("123 **** **"));
        assertTrue(texts.toString(), texts.contains("Ch*******, N*"));
        assertTrue(texts.toString(), texts.contains("***02"));
    }

    /** An address edit (its second line) goes through the card's identity check, is saved and shows on the profile opened again. */
    @Test
    public void addressEditIsSavedAndShown() throws Exception {
        RunningApp app = MoreMenuTest.openMore();
        MoreMenuTest.tap(app, "View Profile");
        app.view("addressEditViewProfile").performClick();
        app.waitFor(2);
        CardFeaturesTest.verify(app, "321", "04/12/1985");
        CardFeaturesTest.type(app, "etStreetAddress2", "Apt 5B");
        app.view("btnSave").performClick();
        app.waitFor(2);
        app.view("btnCancel").performClick();
        app.waitFor(2);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Apt **"));
    }
}
