/*
 * Turns geofence entry broadcasts into local notifications. For the first triggering fence, it
 * reads the title and body that GeofencingModule stored when the fences were added. It posts a
 * high-priority notification that opens the main activity with those details as extras, then flags
 * the site as sent and unregisters its fence. A fence without stored title and body produces no
 * notification and stays registered.
 */
package com.soltavan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltavan.android.belk.test.MainActivity;
import com.soltavan.android.belk.test.R;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("GeofenceReceiver", "Geofence event received!");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event has no usable transition, so it is dropped without any notification.
        if (geofencingEvent.hasError()) {
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Fences are registered for entry and exit, but only entries lead to a notification; exits
        // return here.
        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        if (triggeringGeofences == null) {
            return;
        }

        String identifier = null;

        // Only the first triggering fence is used, so if several are entered in one event, the
        // rest get no notification and stay registered.
        for (Geofence geofence : triggeringGeofences) {
            identifier = geofence.getRequestId();
            break;
        }

        if (identifier == null) {
            return;
        }

        ReadableMap details = GeofencingModule.getNotificationDetails(context, identifier);
        if (details == null || !details.hasKey("title") || !details.hasKey("body")) {
            return;
        }

        // Creating a channel whose id already exists does not duplicate it, so doing this on every
        // event is harmless.
        NotificationChannel channel = new NotificationChannel(
                "geofence_channel_id",
                "Geofence Transitions",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("Notifications for Geofence transitions");

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Intent launchIntent = new Intent(context, MainActivity.class);
        // The activity starts in a fresh task, clearing whatever task it had before.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Pull the analytics title from the notification details
        String analyticsTitle = details.hasKey("analyticsTitle") ? details.getString("analyticsTitle") : null;

        Bundle extras = new Bundle();
        extras.putString("message_source", "belk.geofence");
        extras.putString("site_id", identifier);
        extras.putString("title_text", details.getString("title"));
        extras.putString("body_text", details.getString("body"));
        // When no analytics title was stored, this puts a null value under the key.
        extras.putString("analytics_title", analyticsTitle);
        launchIntent.putExtras(extras);

        // Request code 0 and the same target activity make every geofence notification share one
        // pending intent, and FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "geofence_channel_id")
                .setContentTitle(details.getString("title"))
                .setContentText(details.getString("body"))
                .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The current time in milliseconds, narrowed to int, keeps only the low 32 bits but still
        // gives successive notifications different ids, so earlier ones are not replaced.
        int notificationId = (int) System.currentTimeMillis();
        notificationManagerCompat.notify(notificationId, builder.build());

        // The sent flag is what GeofencingModule.getExecutedEvents later reports. Removing the
        // fence stops repeated entries for the same site from notifying again.
        GeofencingModule.markNotificationSent(context, identifier);
        GeofencingModule.removeGeofence(context, identifier);
    }
}
