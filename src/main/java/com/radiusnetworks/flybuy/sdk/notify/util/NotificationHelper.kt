/*
 * Posts the SDK's local notifications: a single geofence notification, and per-campaign
 * notifications with a group summary. Both functions log and return early when the
 * post-notifications permission is missing. Otherwise they build the host app's launch intent with
 * routing extras, wrap it in an immutable PendingIntent, and post on the notify channel. After
 * each campaign post, the active notifications are scanned to add or cancel the summary.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.R
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions

/**
 * Posts under a fixed tag and id, so each call replaces the previous geofence notification rather
 * than stacking.
 */
internal fun NotificationManager.showGeofenceNotification(
    context: Context,
    siteId: String,
    notificationInfo: NotificationInfo
) {
    if (!context.hasPostNotificationsPermissions()) {
        logd(
            false,
            "Cannot show geofence notification. Permission denied!"
        )
        return
    }
    // getLaunchIntentForPackage returns null when the app has no launcher activity; flags and
    // extras are only set when an intent is found.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
    if (intent != null) {
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )
        val extras = Bundle()

        // Custom data is copied first, so message_source and the site id, written afterwards, win
        // if the data uses the same keys.
        notificationInfo.data?.forEach {
            extras.putString(it.key, it.value)
        }

        extras.putString("message_source", "flybuy.notify")
        extras.putString("extra_notify_site_id", siteId)
        intent.putExtras(extras)
    }
    // Request code 0 with FLAG_UPDATE_CURRENT makes every geofence notification share one
    // PendingIntent, whose extras are refreshed on each call.
    val pendingIntent = PendingIntent.getActivity(
        context,
        0,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val notification =
        NotificationCompat.Builder(
            context,
            "notification_channel_flybuy_notify"
        )
            .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
            .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
            .setContentTitle(notificationInfo.title)
            .setContentText(notificationInfo.message)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationInfo.message)
                    .setBigContentTitle(notificationInfo.title)
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setWhen(System.currentTimeMillis())
            .build()
    notify("flybuy_notify", 5141337, notification)
}

internal fun NotificationManager.showCampaignNotification(
    context: Context,
    campaign: Campaign,
    siteId: Int?,
    beaconMajor: Int?,
    beaconMinor: Int?,
) {
    if (!context.hasPostNotificationsPermissions()) {
        logd(
            false,
            "Cannot show campaign notification. Permission denied!"
        )
        return
    }
    logd(
        false,
        "Showing notification for campaign ${campaign.id}: siteId = $siteId"
    )
    val content = campaign.details.content
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
    if (intent != null) {
        intent.setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                 Intent.FLAG_ACTIVITY_CLEAR_TOP or
                 Intent.FLAG_ACTIVITY_NEW_TASK
        )
        val extras = Bundle()

        extras.putString("message_source", "flybuy.notify.campaign")
        // Site and beacon keys are left out rather than defaulted when null, so a reader using
        // getInt without a default sees 0 for them.
        extras.putInt("extra_notify_campaign_id", campaign.id)

        if (siteId != null) {
            extras.putInt("extra_notify_site_id", siteId)
        }
        if (beaconMajor != null) {
            extras.putInt("extra_notify_beacon_major", beaconMajor)
        }
        if (beaconMinor != null) {
            extras.putInt("extra_notify_beacon_minor", beaconMinor)
        }

        intent.putExtras(extras)
    }
    // The campaign id as request code gives each campaign its own PendingIntent; for example,
    // campaigns 7 and 9 keep separate extras, while showing 7 again refreshes only 7's.
    val pendingIntent = PendingIntent.getActivity(
        context,
        campaign.id,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    val notification =
        NotificationCompat.Builder(
            context,
            "notification_channel_flybuy_notify"
        )
            .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
            .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
            .setContentTitle(content.title)
            .setContentText(content.body)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(content.body)
                    .setBigContentTitle(content.title)
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true) // Hide notification after it is selected.
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setGroup("com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP")
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
            .build()
    // Tag plus campaign id identifies the notification, so repeating a campaign replaces its
    // earlier notification.
    notify("flybuy_notify_campaign", campaign.id, notification)

    val activeNotifications = this.activeNotifications
    val notificationsForGroup: MutableList<StatusBarNotification> = mutableListOf()
    for (notification in activeNotifications) {
        val isMatch = notification.notification.group == "com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP"
        if (isMatch) {
            notificationsForGroup.add(notification)
        }
    }
    // The summary carries the same group, so once posted it is counted too; for example, two
    // campaign notifications give 2 and post the summary.
    if (notificationsForGroup.size > 1) {
        val groupNotification =
            NotificationCompat.Builder(
                context,
                "notification_channel_flybuy_notify"
            )
                .setContentTitle(
                    context.getString(
                        R.string.notif_flybuy_notify_group_title
                    )
                )
                .setContentText(
                    context.getString(
                        R.string.notif_flybuy_notify_group_body
                    )
                )
                .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
                .setGroup("com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP")
                .setGroupSummary(true)
                .build()
        notify(
            "flybuy_notify_campaign_group",
            0,
            groupNotification
        )
    } else {
        // With one or no grouped notification the summary is cancelled, which has no effect if
        // none is shown.
        cancel("flybuy_notify_campaign_group", 0)
    }
}
