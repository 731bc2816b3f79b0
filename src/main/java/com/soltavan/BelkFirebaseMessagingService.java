package com.soltavan;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

public class BelkFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        AirshipFirebaseIntegration.processNewToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages not recognized as Airship pushes are dropped here; nothing else in this service
        // handles them.
        if (AirshipFirebaseIntegration.isAirshipPush(message)) {
            AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
        }
    }
}
