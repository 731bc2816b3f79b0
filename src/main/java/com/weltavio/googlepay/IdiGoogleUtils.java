package com.weltavio.googlepay;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The Google Pay utility: reads the device's wallet for a card (its information for the issuer, or
 * why the card can't go in) and pushes the card the issuer's server prepared to the wallet. The
 * wallet's answers go to the listener: success 300 with the wallet information, failure 2 (no
 * wallet) or 3 (the card is in the wallet already).
 */
public class IdiGoogleUtils {
    public static final int WALLET_INFORMATION = 300;
    public static final int WALLET_NOT_AVAILABLE = 2;
    public static final int CARD_IN_WALLET = 3;
    public static final int PUSH_TOKENIZE_REQUEST = 3581;

    public interface GoogleUtilityListener {
        void onSuccessForGoogle(int action, Bundle b);

        void onFailureForGoogle(int action, String error);
    }

    private final Activity activity;
    private final TapAndPayClient client;
    private final GoogleUtilityListener listener;
    private String network = "";
    private String label = "";
    private String lastDigits = "";

    private IdiGoogleUtils(Activity activity, GoogleUtilityListener listener) {
        this.activity = activity;
        this.listener = listener;
        client = TapAndPay.getClient(activity);
        client.registerDataChangedListener(new IdiGoogleUtilsDataListener());
    }

    public static IdiGoogleUtils getInstance(Activity activity, GoogleUtilityListener listener) {
        return new IdiGoogleUtils(activity, listener);
    }

    /** The card network Google Pay knows by this name (e.g. "VISA"). */
    public static String getPaymentNetwork(String name) {
        String network = name.toUpperCase(Locale.US);
        cardNetwork(network);
        return network;
    }

    private static int cardNetwork(String network) {
        switch (network) {
            case "VISA":
                return TapAndPay.CARD_NETWORK_VISA;
            case "MASTERCARD":
                return TapAndPay.CARD_NETWORK_MASTERCARD;
            case "AMEX":
                return TapAndPay.CARD_NETWORK_AMEX;
            case "DISCOVER":
                return TapAndPay.CARD_NETWORK_DISCOVER;
            default:
                throw new IllegalArgumentException("Unknown payment network " + network);
        }
    }

    /**
     * Blocks on the wallet's answers, so it runs off the UI thread. The information passed through
     * to the issuer names the wallet, the device and the card.
     */
    public void getWalletInformation(String network, String name, String label, String lastDigits) throws Exception {
        this.network = network;
        this.label = label;
        this.lastDigits = lastDigits;
        String walletId;
        try {
            walletId = Tasks.await(client.getActiveWalletId());
        } catch (Exception e) {
            listener.onFailureForGoogle(WALLET_NOT_AVAILABLE, "Google Pay is not set up on this device");
            return;
        }
        for (TokenInfo token : Tasks.await(client.listTokens())) {
            if (token.getNetwork() == cardNetwork(network) && lastDigits.equals(token.getFpanLastFour())) {
                listener.onFailureForGoogle(CARD_IN_WALLET, "The card is in the wallet");
                return;
            }
        }
        JsonObject information = new JsonObject();
        information.addProperty("wallet_id", walletId);
        information.addProperty("device_id", Tasks.await(client.getStableHardwareId()));
        information.addProperty("network", network);
        information.addProperty("name", name);
        information.addProperty("last_4", lastDigits);
        Bundle b = new Bundle();
        b.putString("passthrufromapp_wallet_information", information.toString());
        listener.onSuccessForGoogle(WALLET_INFORMATION, b);
    }

    /** Hands the wallet the card (the issuer's opaque payment card) found by getWalletInformation. */
    public void pushToWallet(String data) {
        PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(data.getBytes())
                .setNetwork(cardNetwork(network))
                .setDisplayName(label)
                .setLastDigits(lastDigits)
                .build();
        client.pushTokenize(activity, request, PUSH_TOKENIZE_REQUEST);
    }
}
