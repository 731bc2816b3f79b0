/*
 * Handles geofence broadcasts: for the matching action it parses the Play services geofencing
 * event, logs and stops on an error, and on an enter transition builds notification details from
 * the same intent and posts a notification through GeofenceNotificationHelper. Exit, dwell and
 * other actions are ignored.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The action string must match exactly; any other broadcast is dropped without logging.
        if (intent.action == "com.radiusnetworks.flybuy.sdk.notify.GeofenceManager.ACTION_GEOFENCE_EVENT") {
            val geofencingEvent = GeofencingEvent.fromIntent(intent)
            if (geofencingEvent.hasError()) {
                val errorMessage = GeofenceNotificationHelper.errorMessage(
                    context,
                    geofencingEvent.errorCode
                )
                loge(this, true, errorMessage)
                return
            }
            val geofenceTransition = geofencingEvent.geofenceTransition
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                logv(this, true, "Geofence entered!")
                // A null result from the helper ends handling, so no notification is posted.
                val notificationInfo: NotificationInfo = GeofenceNotificationHelper.notificationInfoFrom(
                    intent
                ) ?: return
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A missing site_id extra becomes an empty string rather than null.
                val siteId = intent.getStringExtra("site_id").orEmpty()
                GeofenceNotificationHelper.showNotification(
                    notificationManager, context, siteId,
                    notificationInfo
                )
            }
        }
    }
}
