// Stand-in for Firebase Cloud Messaging's client (see FirebaseMessagingService): the device's
// registration token, made once per app instance.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private final String token = UUID.randomUUID().toString();

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
