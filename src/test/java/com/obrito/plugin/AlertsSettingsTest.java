package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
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
    public void alertSettingsLoadAndAToggleSaves() throws Exception {
        RunningApp app = MoreMenuTest.openMore();
        CheckBox box = openAlerts(app);
        boolean before = box.isChecked();
        assertFalse(app.view("btnSave").isEnabled());
        box.performClick();
        assertTrue(app.view("btnSave").isEnabled());
        // Switched back, nothing is left to save.
        box.performClick();
        assertFalse(app.view("btnSave").isEnabled());
        box.performClick();
        app.view("btnSave").performClick();
        app.waitFor(2);
        assertFalse(app.view("btnSave").isEnabled());
        app.top().onBackPressed();
        app.waitFor(1);
        assertEquals(!before, openAlerts(app).isChecked());
    }

    static CheckBox openAlerts(RunningApp app) throws Exception {
        MoreMenuTest.tap(app, "Notification settings");
        return (CheckBox) ((ViewGroup) ((ViewGroup) app.view("Payment due reminder").getParent()).getChildAt(1)).getChildAt(0);
    }
}
