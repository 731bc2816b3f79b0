// Stand-in for Google Play services' SMS retriever (needs the device's Play services app, not served here): starting the user's consent
// succeeds; no SMS reaches this device, so no consent screen follows.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forResult(null);
    }
}
