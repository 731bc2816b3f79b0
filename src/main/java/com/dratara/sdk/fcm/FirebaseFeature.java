package com.dratara.sdk.fcm;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrito.plugin.NotificationPermissions;
import com.obrito.plugin.PrefsStore;
import com.obrito.plugin.SdkBackgroundTask;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

/**
 * Used for Fetching Firebase GCM (Google Cloud Messaging) Token and call
 * {@link NotificationPermissions#createDeviceProfileSaveRequest} if the token
 * is not the last saved token
 */
public class FirebaseFeature extends SdkBackgroundTask {
    private static final String FCM_TOKEN = "sypi.fcm.token";
    private final String gcmSenderId;    //Your Senders id

    public FirebaseFeature(String gcmSenderId) {
        // The sender id is later matched case-insensitively against each FirebaseApp's options. An
        // empty id could never match one, so it is rejected here.
        if(TextUtils.isEmpty(gcmSenderId))
            throw new IllegalArgumentException("Sender Id can not be null or empty");
        this.gcmSenderId = gcmSenderId;
    }

    /**
     * <p>Sends the passed pushToken to the Push Notification Server in a device profile save
     * request and evaluates whether the response was successful.</p>
     * @param pushToken the gcm token that was fetched to be saved
     * @return true if and only if the response status code was 200.
     */
    private boolean deviceProfileSaveWasSuccessful(String pushToken) {
        try {
            // Any exception thrown while building or executing the request is logged and counts as
            // a failed save.
            return NotificationPermissions.createDeviceProfileSaveRequest(getSdk(), pushToken).executeRaw().getStatusCode() == 200;
        } catch (Throwable throwable) {
            SypiLog.logStackTrace(throwable);
        }
        return false;
    }

    @Override
    public void doInBackground() {
        String method = "";
        try {
            SypiLog.d(method, "Sender Id: %s", gcmSenderId);
            List<FirebaseApp> firebaseAppList = FirebaseApp.getApps(getContext().getApplicationContext());
            // Without an initialized FirebaseApp there is no token to fetch, so the run ends and
            // nothing is stored.
            if (firebaseAppList.size() <= 0) {
                SypiLog.e(method, "<--No Firebase instances are initialized");
                return;
            }

            FirebaseApp firebaseApp = null;
            // Null entries are skipped. Only the first app whose sender id matches is used.
            for (FirebaseApp app : firebaseAppList) {
                if (app != null && gcmSenderId.equalsIgnoreCase(app.getOptions().getGcmSenderId())) {
                    firebaseApp = app;
                    break;
                }
            }

            if (firebaseApp == null) {
                SypiLog.e(method, "<--No Firebase instance for senderId: %s was initialized", gcmSenderId);
                return;
            }
            Task<String> tokenFetchTask = firebaseApp.get(FirebaseMessaging.class).getToken();
            // Tasks.await blocks until the token task completes, and it throws if called on the
            // main thread. This method therefore has to run in the background.
            Tasks.await(tokenFetchTask);
            String gcmToken = tokenFetchTask.getResult();
            // When no token has been stored, the default "" never equals a fetched token, so the
            // first run always sends one.
            String lastPushToken = PrefsStore.getString2(FCM_TOKEN, "");

            /*Do not send the push token if we have already sent the push token*/
            if(lastPushToken != null && lastPushToken.equalsIgnoreCase(gcmToken)) {
                SypiLog.d(method, "<--Using old push token: %s", lastPushToken);
                return;
            }

            // The token is stored only after a 200 response. A failed save is therefore retried
            // the next time this task runs.
            if(deviceProfileSaveWasSuccessful(gcmToken)) {
                SypiLog.e(method, "<--Firebase device profile save was successful: %s", gcmToken);
                PrefsStore.putString2(FCM_TOKEN, gcmToken);
            } else {
                SypiLog.e(method, "<--Firebase device profile save failed");
            }
        } catch (Throwable throwable) {
            // Failures from Firebase or the wait are logged and swallowed, and the stored token is
            // left unchanged.
            SypiLog.logStackTrace(throwable);
        }
    }
}
