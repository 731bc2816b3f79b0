package com.soltavan;

import com.dratara.sdk.fcm.GpFirebaseMessagingService;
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
        // Messages not recognized as Airship pushes go to the card plug-in, which takes those of its
        // own sender.
        if (AirshipFirebaseIntegration.isAirshipPush(message)) {
            AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
        } else {
            GpFirebaseMessagingService.willProcessMessage(getApplicationContext(), message);
        }
    }
}
