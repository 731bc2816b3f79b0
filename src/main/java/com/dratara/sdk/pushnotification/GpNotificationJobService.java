package com.dratara.sdk.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.BackgroundExecutor;
import com.obrito.plugin.NotificationPermissions;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.PlugInInitializer;
import com.obrito.plugin.PushCacheStore;
import com.obrito.plugin.utility.SypiLog;

/**
 * Handles enqueued {@link GpPushNotification}s.
 * <p>Silent notifications have their content cached; others are posted as a notification that
 * opens the configured target activity with the {@link GpPushNotification} attached.</p>
 */
public class GpNotificationJobService extends JobIntentService {
    /**
     * Enqueue a {@link GpPushNotification} to be processed
     * @param context the application context
     * @param src the {@link GpPushNotification} which is being processed
     */
    public static void enqueueWork(Context context, GpPushNotification src) {
        Intent intent = new Intent(context, GpNotificationJobService.class);
        SypiLog.d("PN", "Logging intent enqueueWork " + SypiLog.logIntentData(intent));
        // onHandleWork and the target activity's intent read the same "KEY_SCRIPT_ACTION" key. All
        // three places must change together.
        intent.putExtra("KEY_SCRIPT_ACTION", (Parcelable) src);
        // JobIntentService expects one fixed job id for all work enqueued to this service class.
        // Keep this value the same for every call.
        enqueueWork(context, GpNotificationJobService.class, 0x1479F, intent);
    }

    /**
     * Checks the {@link Intent} passed to onHandleWork for the following parameter:
     * <i>"syfToken400046"</i> and returns true if the key is found.
     * If the configuration is ready, the token is sent in a device profile save request.
     * @param intent the intent passed into onHandleWork
     * @return true if the key is a non-null value.
     */
    public final boolean acknowledgeToken(Intent intent) {
        // An intent carrying this extra is treated as token work only. onHandleWork stops after it
        // and never looks for a notification.
        String pushToken = intent.getStringExtra("syfToken400046");
        if(pushToken == null) {
            return false;
        }

        PlugInInitializer configManager = PlugInCore.getInstance().getConfigManager();
        BackgroundExecutor dispatcher = PlugInCore.getInstance().getDispatcher();
        // If the configuration is not ready or there is no dispatcher, the token is dropped. The
        // method still returns true. The response status is ignored.
        if(configManager.isReady() && dispatcher != null) {
            try {
                NotificationPermissions.createDeviceProfileSaveRequest(dispatcher, pushToken).execute();
            } catch (Throwable throwable) {
                SypiLog.logStackTrace(throwable);
            }
        }
        return true;
    }
    @Override
    public void onHandleWork(Intent intent) {
        if(acknowledgeToken(intent))
            return;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        GpPushNotification action = intent.getParcelableExtra("KEY_SCRIPT_ACTION");
        // Intents without the notification extra are ignored.
        if(notificationManager == null || action == null) {
            return;
        }

        // Silent notifications are never displayed. Their content is cached only when cache_until
        // parses and content-body is valid JSON; otherwise it is dropped.
        if(action.isSilentPushNotification()) {
            JsonObject contentBody = JsonTool.stringToJsonObject(action.getContentBody());
            Long cacheUntil = action.getCacheUntilTime();
            if(cacheUntil != null && contentBody != null) {
                PushCacheStore contentCache = new PushCacheStore(this, action.getClientTypeId());
                contentCache.put(action.getContentKey(), contentBody, action.getClientTypeId(), cacheUntil);
            }
            return;
        }

        GpPnControl notificationControl = GpPnControl.getPnControl(this);
        Class<?> pnTargetActivity = notificationControl.getPnTargetActivity(this);

        // When display is disabled or no target activity is configured, nothing is posted and
        // doTracking is not called.
        if(!notificationControl.canDisplayNotifications() || pnTargetActivity == null)
            return;


        NotificationChannel channel = new NotificationChannel(
                notificationControl.getChannelID(),
                notificationControl.getChannelName(),
                NotificationManager.IMPORTANCE_HIGH);

        // The channel can be created again on every post. After the first creation, the system
        // keeps the user's importance settings for it.
        notificationManager.createNotificationChannel(channel);

        /*create the intent to be fired by the PN and make sure it has the action to be executed*/
        Intent intent2 = new Intent(this, pnTargetActivity);
        // PendingIntents are matched on the intent data. Notifications with different URIs keep
        // separate intents, while identical URIs share one that FLAG_UPDATE_CURRENT overwrites
        // with the latest extras.
        intent2.setData(Uri.parse(action.getUriString()));
        intent2.putExtra("KEY_SCRIPT_ACTION", (Parcelable) action);

        /*Intent to launch application if notification clicked on*/
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0xa7de,intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(NotificationPermissions.currentTimeMillisAsInt(), notificationControl.buildNotification(this, action, pendingIntent));
        notificationControl.doTracking(action);
    }
}
