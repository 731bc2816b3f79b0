package com.soltavan.android.belk.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app (Application, then MainActivity) and plays the JavaScript side. Each line
 * of -Dsteps is one step:
 *   Module.method [json arguments]   call a native module method
 *   click idName | type idName text  tap or type into a view of the top activity
 *   back                             press back on the top activity
 *   location latitude longitude      move the device
 * After each step it prints what the call gave, the events emitted, the activities started and the
 * texts on screen and the notifications posted. Run: mvn -q test -Dtest=AppStart -Dsteps='...' (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        RunningApp app = new RunningApp();
        System.out.println("started: " + app.top().getClass().getName());
        NotificationManager notifications = app.top().getSystemService(NotificationManager.class);
        int notificationsSeen = 0;
        for (String step : System.getProperty("steps", "").split("\n")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            String[] words = step.split(" ", 3);
            Activity top = app.top();
            if (words[0].contains(".")) {
                String[] call = step.split(" ", 2);
                System.out.println("  " + app.call(call[0], call.length > 1 ? call[1] : "[]"));
            } else if (words[0].equals("click")) {
                view(top, words[1]).performClick();
            } else if (words[0].equals("type")) {
                ((TextView) view(top, words[1])).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("back")) {
                top.onBackPressed();
            } else if (words[0].equals("location")) {
                Location location = new Location("mock");
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                LocationServices.getFusedLocationProviderClient(top).setMockLocation(location);
            } else {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            for (Intent intent : app.idle()) System.out.println("  started: " + intent.getComponent().getClassName() + " " + intent.getExtras());
            for (Object[] call : app.newJsCalls()) System.out.println("  js: " + Arrays.toString(call));
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            for (Notification n : posted.subList(notificationsSeen, posted.size())) {
                System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            }
            notificationsSeen = posted.size();
            System.out.println("  screen: " + app.top().getClass().getSimpleName() + " " + app.visibleTexts());
        }
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
        return view;
    }
}
