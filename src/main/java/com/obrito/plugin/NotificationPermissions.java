/*
 * Static helpers for push notifications: building the device_profile_save request that carries the
 * FCM token, asking for POST_NOTIFICATIONS on Android 13 and later, and recording the user's
 * answer as an analytics event. The same request code links the request made in
 * requestPostNotifications to the result passed into onRequestPermissionsResult.
 */
package com.obrito.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

public abstract class NotificationPermissions {

    private static final int REQUEST_PERMISSIONS_CODE = 3578;

    public static ApiRequest createDeviceProfileSaveRequest(BackgroundExecutor executor, String fcmToken) {
        ApiRequest transaction = new ApiRequest(executor, "device_profile_save");
        JsonObject body = new JsonObject();
        body.addProperty("gcm_android_reg_id", fcmToken);
        // The token is nested in a supplemental object as gcm_android_reg_id.
        transaction.addBodyElement("supplemental", body);
        return transaction;
    }

    public static boolean isTiramisuOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    public static int currentTimeMillisAsInt() {
        // The cast keeps only the low 32 bits of the milliseconds, so the value wraps and can be
        // negative.
        return (int) System.currentTimeMillis();
    }

    /**
     * Returns true only when a permission dialog was actually requested. It returns false on older
     * versions, where no runtime grant is needed, and false when the permission is already
     * granted.
     */
    public static boolean requestPostNotifications(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Before the app can post a notification, it needs the POST_NOTIFICATIONS permission;
            // show the permission popup if it has not been granted yet.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSIONS_CODE);
                return true;
            }

        }

        return false;
    }

    public static void onRequestPermissionsResult(PlugInCore context, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                // The label starts as "dont allow", so a null or empty grantResults, such as from
                // a cancelled dialog, is reported as a refusal.
                TrackingEvent alertEvent = context.getAnalyticsManager().createEvent("alert settings", "permission to use notifications system alert", "dont allow");

                boolean hasGranted = (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (hasGranted)
                    alertEvent.setEventLabel("allow");

                alertEvent.send();
                break;
            default:
                break;
        }
    }
}
