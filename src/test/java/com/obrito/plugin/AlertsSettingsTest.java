package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.soltavan.android.belk.test.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card plug-in's alert settings, signed in through the app's Sypi module against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlertsSettingsTest {

    /** Alert settings load the user's toggles; a toggle switched enables save, and the saved state is what the screen shows next. */
    @Test
    public void alertSettingsLoadAndTogglesSave() throws Exception {
        RunningApp app = MoreMenuTest.openMore();
        MoreMenuTest.tap(app, "Notification settings");
        assertEquals(java.util.List.of(true, false), states(app));
        assertFalse(app.view("btnSave").isEnabled());
        app.tapped("Payment due reminder").performClick();
        assertTrue(app.view("btnSave").isEnabled());
        // Switched back, nothing is left to save.
        app.tapped("Payment due reminder").performClick();
        assertFalse(app.view("btnSave").isEnabled());
        app.tapped("Payment due reminder").performClick();
        app.tapped("Statement ready").performClick();
        app.view("btnSave").performClick();
        app.waitFor(2);
        assertFalse(app.view("btnSave").isEnabled());
        app.top().onBackPressed();
        app.waitFor(1);
        MoreMenuTest.tap(app, "Notification settings");
        assertEquals(java.util.List.of(false, true), states(app));
    }

    /** The check boxes of the two alerts, payment due and statement ready. */
    static java.util.List<Boolean> states(RunningApp app) {
        return java.util.List.of(((CheckBox) app.tapped("Payment due reminder")).isChecked(), ((CheckBox) app.tapped("Statement ready")).isChecked());
    }
}
