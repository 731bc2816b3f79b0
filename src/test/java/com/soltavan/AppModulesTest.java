package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.soltavan.android.belk.test.MainActivity;
import com.soltavan.android.belk.test.RunningApp;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    private static final String FENCES = "[[{\"identifier\":\"S12\",\"latitude\":35.2,\"longitude\":-80.8,\"radius\":200,"
            + "\"title\":\"Welcome\",\"body\":\"Your order is ready\",\"analyticsTitle\":\"s12\"},"
            + "{\"identifier\":\"S13\",\"latitude\":36.0,\"longitude\":-79.0,\"radius\":200,"
            + "\"title\":\"Other\",\"body\":\"Other store\",\"analyticsTitle\":\"s13\"}]]";

    @Test
    public void appStartsOnMainActivity() throws Exception {
        assertTrue(new RunningApp().top() instanceof MainActivity);
    }

    @Test
    public void aFenceEntryPostsItsNotificationAndIsReportedOnce() throws Exception {
        RunningApp app = new RunningApp();
        assertTrue(app.call("GeofencingModule.addGeofences", FENCES).resolved);

        Location here = new Location("mock");
        here.setLatitude(35.2005);
        here.setLongitude(-80.8);
        LocationServices.getFusedLocationProviderClient(app.top()).setMockLocation(here);
        app.idle();

        List<Notification> posted = shadowOf(app.top().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Welcome", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order is ready", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        assertEquals("[{siteId=S12, title=Welcome, body=Your order is ready, analyticsTitle=s12}]",
                app.call("GeofencingModule.getExecutedEvents", "[]").value.toString());
        assertEquals("[]", app.call("GeofencingModule.getExecutedEvents", "[]").value.toString());
    }

    @Test
    public void anEmptyFenceListResolves() throws Exception {
        assertTrue(new RunningApp().call("GeofencingModule.addGeofences", "[[]]").resolved);
    }

    @Test
    public void profilingResolvesTheSessionId() throws Exception {
        RunningApp.Result result = new RunningApp().call("ProfilingModule.profileDeviceWithSessionId", "[\"abc123\"]");
        assertTrue(result.resolved);
        assertEquals("abc123", result.value);
    }

    @Test
    public void botDefenceHeadersAndResponses() throws Exception {
        RunningApp app = new RunningApp();
        RunningApp.Result headers = app.call("EvreRenModule.getHTTPHeaders", "[]");
        assertTrue(new JSONObject((String) headers.value).has("X-EvreRen-Token"));
        RunningApp.Result handled = app.call("EvreRenModule.handleResponse", "[\"{\\\"challenge\\\":{}}\", 403, null]");
        assertEquals(true, handled.value);
    }

    @Test
    public void firebaseMessagesAndTokensReachTheAppService() {
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1");
        Robolectric.buildService(BelkFirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertEquals("tok-1", AirshipFirebaseIntegration.token);

        Bundle push = new Bundle();
        push.putString("com.urbanairship.push.ALERT", "Sale today");
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(push);
        Robolectric.buildService(BelkFirebaseMessagingService.class, message).create().startCommand(0, 2);
        Map<String, String> last = AirshipFirebaseIntegration.pushes.get(AirshipFirebaseIntegration.pushes.size() - 1);
        assertEquals("Sale today", last.get("com.urbanairship.push.ALERT"));
    }
}
