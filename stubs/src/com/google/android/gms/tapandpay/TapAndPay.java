// Stand-in for Play services' TapAndPay (play-services-tapandpay, not served), which talks to the
// device's Google Pay wallet app: the client of that wallet, its card networks and its
// data-changed listener.
package com.google.android.gms.tapandpay;

import android.app.Activity;

public interface TapAndPay {
    int CARD_NETWORK_AMEX = 1;
    int CARD_NETWORK_DISCOVER = 2;
    int CARD_NETWORK_MASTERCARD = 3;
    int CARD_NETWORK_VISA = 4;

    static TapAndPayClient getClient(Activity activity) {
        return TapAndPayClient.DEVICE;
    }

    interface DataChangedListener {
        void onDataChanged();
    }
}
