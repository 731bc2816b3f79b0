// Stand-in for Firebase's options (see FirebaseApp): the sender id an app was set up with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String gcmSenderId;

    public FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
