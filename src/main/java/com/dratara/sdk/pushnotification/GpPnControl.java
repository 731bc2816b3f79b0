package com.dratara.sdk.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.dynatrace.android.callback.Callback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class used to build the Push Notifications with
 * <i>{@code new NotificationCompat.Builder(context, sdkChannelID)}</i>
 * The instance methods in this class are overridable so that implementers can override their functionality
 * <p>A subclass can be defined in the &lt;application> tag of the manifest</p>
 * <pre>&lt;meta-data android:name="gpPnNotificationControl"
 * android:value="com.dratara.sdk.pushnotification.GpPnControl"/&gt;
 * </pre>
 * @see #canDisplayNotifications() to check if a PN can be displayed
 * @see #getChannelID() and {@link #getChannelName()} to override channel settings
 * @see #buildNotification(Context, GpPushNotification, PendingIntent) to override notifications
 */
public class GpPnControl {

    /**
     * Generates a bitmap image to be posted into the PN.
     * @param mediaUrl The url to download the image
     * @return a bitmap if it could be downloaded, or null where appropriate
     */
    public static Bitmap downloadBitmap(String mediaUrl) {
        // This runs the network request on the calling thread, so it must not be called on the
        // main thread. The result is null for an empty URL, a malformed URL, an I/O error or bytes
        // that do not decode as an image.
        Bitmap mediaBitmap = null;
        if(!TextUtils.isEmpty(mediaUrl)) {
            try {
                URL imageUrl = new URL(mediaUrl);
                // The connection is wrapped by Firebase Performance and the Callback class, and
                // the stream is read through Callback so those hooks observe it.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                Callback.openConnection(conn);
                conn.setDoInput(true);
                conn.connect();
                InputStream input = Callback.getInputStream(conn);
                mediaBitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) { /* Ignore*/ }
        }
        return mediaBitmap;
    }

    /**
     * Returns the Push Notification controller class for the application, named in the manifest
     * meta data "gpPnNotificationControl". If none can be created, the default {@link GpPnControl}
     * is returned.
     * @param context the android context.
     * @return the Push Notification controller for the application
     */
    public static GpPnControl getPnControl(Context context) {
        Context ctx = context.getApplicationContext();
        try {
            ApplicationInfo appInfo =
                    ctx.getPackageManager().getApplicationInfo(
                            ctx.getPackageName(),
                            PackageManager.GET_META_DATA);

            // Without any application meta-data, metaData is null. That failure, a missing class,
            // a class that is not a GpPnControl, or a class lacking a public no-argument
            // constructor all fall through to the default below.
            if(appInfo.metaData.containsKey("gpPnNotificationControl")) {
                Class<?> controller = Class.forName(
                        appInfo.metaData.getString("gpPnNotificationControl"));

                // A new controller is created on every call, so subclasses cannot rely on keeping
                // state between notifications.
                return (GpPnControl) controller.getConstructor().newInstance();
            }
        } catch (Throwable e) {
            SypiLog.d("", "Could not find notification controller class");
        }
        return new GpPnControl();
    }

    /**
     * <p>Construct the notification builder. Banners are generated if the PN object's getMediaUrl() method
     * returns an image that can be downloaded with
     * {@link #downloadBitmap(String)}</p>
     * <i>Method to generate the Push Notification handled by the Push Notification processor service</i>
     * @param context application context the PN is being sent from
     * @param pushNote the PN model
     * @param startApplicationIntent the pending intent, to fire the app
     */
    public Notification buildNotification(Context context, GpPushNotification pushNote, PendingIntent startApplicationIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelID());
        // The image is downloaded synchronously while the notification is built, so this call can
        // block for as long as the network takes.
        Bitmap bitmap = downloadBitmap(pushNote.getMediaUrl());

        // A downloaded image becomes both the expanded picture and the large icon. Without one,
        // the expanded view shows the full message instead.
        if(bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle).setLargeIcon(bitmap);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(pushNote.getMessage());
            builder.setStyle(bigTextStyle);
        }

        // getPnIcon returns 0 when gpPnIcon is missing, and the system rejects a notification
        // without a valid small icon.
        builder.setSmallIcon(getPnIcon(context))
                .setContentTitle(pushNote.getTitle())
                .setContentText(pushNote.getMessage())
                .setContentIntent(startApplicationIntent)
                .setTicker(pushNote.getTicker())
                .setAutoCancel(true);

        return builder.build();
    }

    /**
     * Name of the string which will be used as the notification channel's name
     * @return the channel name
     */
    public String getChannelName() { return "Misc. Notifications"; }

    /**
     * <p>Channel ID is the id that will be used to manage user settings NotificationChannel.</p>
     * @return The sdkChannelID
     */
    public String getChannelID() {
        // Users' settings are tied to this id. Changing it creates a separate channel, and the old
        // settings no longer apply.
        return "sdkPN8699";
    }


    /**
     * Reads the Push Notification Icon from the application's manifest meta data.
     * @param context The application context
     * @return The meta-data for the App's PN icon, or 0 if it could not be found.
     */
    @DrawableRes
    public int getPnIcon(Context context) {
        int result = 0;
        Context ctx = context.getApplicationContext();
        try {
            ApplicationInfo appInfo =
                    ctx.getPackageManager().getApplicationInfo(
                            ctx.getPackageName(),
                            PackageManager.GET_META_DATA
                    );
            // A missing "gpPnIcon" key yields 0.
            result = appInfo.metaData.getInt("gpPnIcon");
        } catch(PackageManager.NameNotFoundException e) {
            SypiLog.e("", "Could not find the Push Notification Icon."
                + " Please ensure that the resource id is added to the manifest as"
                +" integer meta data with the name: gpPnIcon");
        }
        return result;
    }

    /**
     * Reads the Push Notification Target Activity from the application's manifest meta data.
     * @param context The application context
     * @return The class of the activity that the user had intended to target, or null
     */
    public Class<?> getPnTargetActivity(Context context) {
        Context ctx = context.getApplicationContext();
        String targetActivity;
        try {
            ApplicationInfo appInfo =
                    ctx.getPackageManager().getApplicationInfo(
                            ctx.getPackageName(),
                            PackageManager.GET_META_DATA
                    );
            // A missing key or an unloadable class leads to the log below and a null result. The
            // caller then posts nothing.
            targetActivity = appInfo.metaData.getString("gpPnTargetActivity");
            if(targetActivity != null)
                return Class.forName(targetActivity);
        } catch(PackageManager.NameNotFoundException|ClassNotFoundException ignore) {}

        SypiLog.e("", "Could not find the Push Notification Target Activity." +
                " Please ensure that the fully qualified class name is in the manifest as " +
                "meta data with the name: gpPnTargetActivity");
        return null;
    }

    /**
     * Returns if the GPS PN controller can display {@link GpPushNotification}
     * @return true if the library can safely run {@link #buildNotification(Context, GpPushNotification, PendingIntent)}
     */
    public boolean canDisplayNotifications() {
        // Subclasses return false to stop notifications being posted. Silent notifications are
        // still cached, because that check happens earlier.
        return true;
    }

    /**
     * Override this callback to do special tracking
     * @param gpsPushNote the PN which was just posted
     */
    public void doTracking(GpPushNotification gpsPushNote) { }
}
