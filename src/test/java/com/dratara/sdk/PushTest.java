package com.dratara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.dratara.sdk.pushnotification.GpNotificationJobService;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.obrito.plugin.ActivityPresenter;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.PushCacheStore;
import com.obrito.plugin.SynchronyPlugInActivity;
import com.soltavan.android.belk.test.RunningApp;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubservers.plugin.PluginServer;
import stubservers.plugin.PushArea;

/** The card plug-in's pushes as the app receives them (its one FCM service), against the plug-in's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String FROM_PLUGIN = "{\"google.c.sender.id\":\"" + RunningApp.FIREBASE_SENDER_ID + "\", ";

    static RunningApp startPlugin() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Sypi.initWithHost", "[1, \"" + PluginServer.url() + "\", \"belk\", \"key\"]");
        app.waitFor(2);
        return app;
    }

    static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aPushOfThePluginsSenderIsPostedWithItsPictureAndATapOpensThePageItNames() throws Exception {
        RunningApp app = startPlugin();
        app.push(FROM_PLUGIN + "\"title\":\"New offer\", \"message\":\"20% off today\", \"st\":\"URL\", "
                + "\"sv\":\"" + PluginServer.url() + "/offers\", \"media-url\":\"" + PluginServer.url() + "/files/push.png\"}");
        app.waitFor(1);

        Notification notification = posted().get(0);
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(64, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        app.tapNotification("New offer");
        app.idle();
        assertTrue(app.top() instanceof SynchronyPlugInActivity);
        WebView page = RunningApp.find(app.window(), WebView.class);
        assertEquals(PluginServer.url() + "/offers", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aTapOnAPushThatNamesAPluginScreenOpensItOnceTheCardholderSignsIn() throws Exception {
        RunningApp app = startPlugin();
        app.push(FROM_PLUGIN + "\"title\":\"New activity\", \"message\":\"See your activity\", \"sv\":\"activity\", \"last4\":\"1234\"}");
        app.waitFor(1);
        app.tapNotification("New activity");
        app.idle();
        app.waitFor(1);

        ((TextInputLayout) app.view("etUserName")).getEditText().setText("jdoe");
        ((TextInputLayout) app.view("etPassword")).getEditText().setText("Passw0rd!");
        app.view("btnLogin").performClick();
        app.waitFor(3);
        assertTrue(PlugInCore.getInstance().getNavigator().getCurrentControl() instanceof ActivityPresenter);
        assertTrue(app.visibleTexts().contains("Belk Durham"));
    }

    @Test
    public void pushesOfOtherSendersAreNotThePluginsAndAirshipsReachAirship() throws Exception {
        RunningApp app = startPlugin();
        app.push("{\"google.c.sender.id\":\"111\", \"title\":\"Other\", \"message\":\"Not ours\"}");
        app.push("{\"google.c.sender.id\":\"" + RunningApp.FIREBASE_SENDER_ID + "\", \"com.urbanairship.push.ALERT\":\"Sale today\"}");
        app.waitFor(1);

        assertTrue(posted().isEmpty());
        List<java.util.Map<String, String>> airship = AirshipFirebaseIntegration.pushes;
        assertEquals("Sale today", airship.get(airship.size() - 1).get("com.urbanairship.push.ALERT"));
    }

    @Test
    public void aSilentPushIsCachedUntilItExpires() throws Exception {
        RunningApp app = startPlugin();
        String until = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() + 5000));
        app.push(FROM_PLUGIN + "\"content-available\":\"1\", \"content-key\":\"offers\", \"clienttype_id\":\"1\", "
                + "\"content-body\":\"{\\\"headline\\\":\\\"20% off\\\"}\", \"cache_until\":\"" + until + "\"}");
        app.waitFor(1);

        PushCacheStore cache = new PushCacheStore(app.top(), 1);
        assertEquals("20% off", cache.get("offers", 1).get("headline").getAsString());
        assertTrue(posted().isEmpty());
        app.waitFor(5);
        assertNull(cache.get("offers", 1));
    }

    @Test
    public void theFcmTokenIsSentToThePluginsServerOnce() throws Exception {
        int saved = PushArea.deviceProfiles.size();
        RunningApp app = startPlugin();
        String token = FirebaseApp.getApps(app.top()).get(0).get(FirebaseMessaging.class).getToken().getResult();
        assertEquals(saved + 1, PushArea.deviceProfiles.size());
        assertEquals(token, PushArea.deviceProfiles.get(saved).get("gcm_android_reg_id").getAsString());

        // The plug-in starts again, as it does when its screen closes: the token was sent already.
        PlugInCore.getInstance().refreshConfig();
        app.waitFor(2);
        assertTrue(PlugInCore.getInstance().getConfigManager().isReady());
        assertEquals(saved + 1, PushArea.deviceProfiles.size());
    }

    @Test
    public void tokenWorkSavesTheDeviceProfile() throws Exception {
        RunningApp app = startPlugin();
        JobIntentService.enqueueWork(app.top(), GpNotificationJobService.class, 0x1479F, new Intent().putExtra("syfToken400046", "tok-7"));
        app.waitFor(1);
        JsonObject last = PushArea.deviceProfiles.get(PushArea.deviceProfiles.size() - 1);
        assertEquals("tok-7", last.get("gcm_android_reg_id").getAsString());
        assertTrue(posted().isEmpty());
    }
}
