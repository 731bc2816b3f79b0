// Stand-in for Airship's FCM integration (a push service, not served here): keeps the token and the
// pushes it is handed; a push is Airship's when its data carries a com.urbanairship.* key.
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipFirebaseIntegration {
    public static volatile String token;
    public static final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();

    public static void processNewToken(Context context, String newToken) {
        token = newToken;
    }

    public static boolean isAirshipPush(RemoteMessage message) {
        for (String key : message.getData().keySet()) {
            if (key.startsWith("com.urbanairship.")) return true;
        }
        return false;
    }

    public static void processMessageSync(Context context, RemoteMessage message) {
        pushes.add(message.getData());
    }
}
