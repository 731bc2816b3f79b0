package com.dratara.sdk.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.dratara.sdk.pushnotification.GpNotificationJobService;
import com.dratara.sdk.pushnotification.GpPushNotification;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.utility.SypiLog;

import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * <p>CallBack for {@link RemoteMessage} from Google's Firebase Cloud Messaging</p>
 * Be sure to add this class to manifest with:
 * <pre>
 * &lt;service
 *      android:name="com.dratara.sdk.fcm.GpFirebaseMessagingService"&gt;
 *    &lt;intent-filter&gt;
 *        &lt;action android:name="com.google.firebase.MESSAGING_EVENT"/&gt;
 *    &lt;/intent-filter&gt;
 * &lt;/service&gt;
 * </pre>
 *
 * <h2>Subclassing</h2>
 * <p>Implementers wishing to use a different service name besides the default, should
 * extend {@link GpFirebaseMessagingService}, add the subclass service to the manifest and override the {@link #onMessageReceived(RemoteMessage)}
 * method. The overridden method should call {@link #willProcessMessage(Context, RemoteMessage)}</p>
 * <pre>
 * &lt;service
 *      android:name="com.myapp.MyFirebaseMessagingService"&gt;
 *    &lt;intent-filter&gt;
 *        &lt;action android:name="com.google.firebase.MESSAGING_EVENT"/&gt;
 *    &lt;/intent-filter&gt;
 * &lt;/service&gt;
 * </pre>
 */
public class GpFirebaseMessagingService extends FirebaseMessagingService {
    public GpFirebaseMessagingService() {}

    /**
     * Token changes are not sent from here. FirebaseFeature sends a new token when it runs and
     * finds it differs from the stored one.
     */
    @Override
    public void onNewToken(String s) {
        /*this service does not send out the updated gcm token*/
    }

    /**
     * Enqueue a {@link GpPushNotification} to be submitted and acted upon via
     * {@link GpNotificationJobService}
     * @param context The application context
     * @param message Message to enqueue if it carries a notification.
     */
    public static void enqueuePushNotification(Context context, RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification, so this enqueues nothing for them.
        if(notification != null) {
            GpPushNotification gpsPN = new GpPushNotification(notification, message.getSentTime());
            GpNotificationJobService.enqueueWork(context, gpsPN);
        }
    }

    /**
     * Used by {@link #willProcessMessage(Context, RemoteMessage)} in order to
     * print out the data from the sent {@link RemoteMessage}
     * @param message Message to parse (usually from PN)
     */
    public static void printRemoteMessage(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        if(notification == null) {
            SypiLog.d("PN", "Inside printRemoteMsg: getNotification resulted in null");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // The locale is fixed so that the logged text does not depend on the device locale.
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format("Title: %s\n", notification.getTitle());
        formatter.format("Body: %s\n", notification.getBody());
        formatter.format("Sender id: %s\n", message.getSenderId());
        SypiLog.d("", sb.toString());
    }

    /**
     * <p>Processes the PN, if for the app and sender id, and returns if it could be processed or
     * not</p>
     * @param context the application context
     * @param message {@link RemoteMessage} to be processed
     * @return if the Push notification queued
     */
    public static boolean willProcessMessage(Context context, RemoteMessage message) {
        SypiLog.d("PN", "Inside willProcessMessage SyPi");
        try {
            /*first verify that this message is meant for the user*/
            if(!isSenderIdMatching(message)) {
                SypiLog.d("PN", "Incorrect sender id. Not processing PN");
                return false;
            }
            printRemoteMessage(message);
            /*pull the data out*/
            Map<String, String> pnData = message.getData();

            // A non-empty data payload takes priority over the notification. The notification is
            // used only when the data cannot be turned into JSON.
            if(pnData.size() > 0) {
                String body = "";
                if(message.getNotification() != null) {
                    body = message.getNotification().getBody();
                }

                JsonObject normalizedData = JsonTool.dictionaryToJsonObject(pnData, null);
                if(normalizedData == null) {
                    enqueuePushNotification(context, message);
                } else {
                    // The body comes from the notification body if present, otherwise from the
                    // data key "message", otherwise "".
                    if(TextUtils.isEmpty(body)) {
                        body = pnData.getOrDefault("message", "");
                    }

                    GpPushNotification gpsPN = new GpPushNotification(normalizedData, body);
                    GpNotificationJobService.enqueueWork(context, gpsPN);
                }
                // True means the message passed the sender check and was handed on. It does not
                // mean a notification was enqueued: null JSON together with no notification
                // enqueues nothing.
                return true;
            }

            enqueuePushNotification(context, message);
            return true;
        } catch (Throwable throwable) {
            // Any exception ends up in the false result below.
            SypiLog.logStackTrace(throwable);
        }
        SypiLog.d("PN", "willProcessMessage returned false");
        return false;
    }

    /**
     * Method which will attempt to Post a Push Notification to the user.
     * @param message the Message received
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        willProcessMessage(this, message);
    }

    /**
     * <p>Returns true if the {@link RemoteMessage} which is about to be processed has a sender id
     * that matches the sender id of the PlugIn configuration. Since Push Notifications are
     * received from all senders, the sender id is the way to verify the sender.</p>
     * @param message the message provided by the underlying push notification dispatcher
     * @return whether the message's sender id matches the plugin's config sender id
     */
    public static boolean isSenderIdMatching(RemoteMessage message) {
        String senderId = message.getSenderId();
        String pushToken = PlugInCore.getOrCreateInstance().getConfigManager().getPushToken();

        // The comparison is exact and case-sensitive against the value of getPushToken(). A null
        // on either side never matches.
        return (senderId != null && pushToken != null && senderId.compareTo(pushToken) == 0);
    }
}
