// Stand-in for Play services' TapAndPayClient: the device's Google Pay wallet, kept in memory. A
// device has an active wallet unless a test says otherwise (setActiveWalletId(null)); a card
// pushed to it becomes one of its tokens, and its listeners hear of the change.
package com.google.android.gms.tapandpay;

import android.app.Activity;

import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TapAndPayClient {
    static final TapAndPayClient DEVICE = new TapAndPayClient();

    private final String hardwareId = UUID.randomUUID().toString();
    private volatile String activeWalletId = "wallet-" + UUID.randomUUID();
    private final List<TokenInfo> tokens = new CopyOnWriteArrayList<>();
    private final List<TapAndPay.DataChangedListener> listeners = new CopyOnWriteArrayList<>();

    /** The device's wallet (null: Google Pay is not set up on it); its cards are removed. */
    public static void setActiveWalletId(String walletId) {
        DEVICE.activeWalletId = walletId;
        DEVICE.tokens.clear();
    }

    public Task<String> getActiveWalletId() {
        String id = activeWalletId;
        return id == null ? Tasks.forException(new IllegalStateException("No active wallet")) : Tasks.forResult(id);
    }

    public Task<String> getStableHardwareId() {
        return Tasks.forResult(hardwareId);
    }

    public Task<List<TokenInfo>> listTokens() {
        return activeWalletId == null ? Tasks.forException(new IllegalStateException("No active wallet"))
                : Tasks.forResult(new ArrayList<>(tokens));
    }

    /** The wallet app takes the card (its opaque payment card is what the issuer's server gave). */
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        if (activeWalletId == null || request.getOpaquePaymentCard().length == 0) return;
        tokens.add(new TokenInfo(UUID.randomUUID().toString(), request.getNetwork(), request.getLastDigits(),
                request.getDisplayName(), new String(request.getOpaquePaymentCard())));
        for (TapAndPay.DataChangedListener listener : listeners) listener.onDataChanged();
    }

    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
    }
}
