/*
 * Turns the callback-based IdiGoogleUtils into a blocking call. requestWalletInfo makes a one-slot
 * queue, asks for wallet information, then waits up to 15 seconds for the listener from
 * getUtilityListener to put a CardData into that queue. Each callback turns its action code into a
 * CardData carrying provision data, an error, a wallet-availability flag or a card-in-wallet flag.
 * The calling thread and the callbacks share resultQueue, and putResult drops any callback that
 * fires before the first request has created it. pushToWallet forwards data and only logs
 * failures.
 */
package com.weltavio.googlepay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.googlepay.GoogleWalletApi;
import com.obrito.plugin.wallets.network.CardData;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class GoogleWallet implements GoogleWalletApi {

    public static final int initialized = 0;
    private static final String TAG = GoogleWallet.class.getSimpleName();
    /**
     * Upper bound, in seconds, that waitAndGetResult blocks before returning a TIME_OUT error.
     */
    private final int TIME_OUT_SECONDS = 15;
    private IdiGoogleUtils idiGoogleUtils;
    /**
     * Callbacks read this field when they fire, so a result goes to whichever request's queue is
     * current at that moment.
     */
    private BlockingQueue<CardData> resultQueue;

    public GoogleWallet(AppCompatActivity activity) {
        idiGoogleUtils = IdiGoogleUtils.getInstance(activity, getUtilityListener());
    }

    @Override
    public CardData requestWalletInfo(String cardType, String userName, String assetLabel, String lastFour) {
        // Capacity one: only the first result is kept, because putResult's zero-wait offer
        // silently drops any later one.
        this.resultQueue = new ArrayBlockingQueue<>(1);
        try {
            final String network = IdiGoogleUtils.getPaymentNetwork(cardType);
            idiGoogleUtils.getWalletInformation(network, userName, assetLabel, lastFour);

        } catch (Exception e) {
            SypiLog.e("", "" + TAG + ".requestCardData(..) failed. " + e.getMessage());
            // Queuing the error right away lets the wait below return it at once instead of timing
            // out.
            putResult(this.resultQueue, new CardData(null, "" + TAG + ".requestCardData(..) failed. " + e.getMessage()));
        }
        return waitAndGetResult();
    }


    private IdiGoogleUtils.GoogleUtilityListener getUtilityListener() {
        return new IdiGoogleUtils.GoogleUtilityListener() {
            @Override
            public void onSuccessForGoogle(int action, Bundle b) {
                CardData cardData = new CardData();
                switch (action) {
                    case IdiGoogleUtils.WALLET_INFORMATION:
                        cardData.setProvisionData(b.getString("passthrufromapp_wallet_information"));
                        break;
                    default:
                        // The success path expects only WALLET_INFORMATION, so any other action
                        // code becomes an error result.
                        String errorString = TAG + ", GoogleUtilityListener.onSuccessForGoogle(..) failed, error code: " + action;
                        SypiLog.e("", errorString);

                        cardData.setError(errorString);
                        break;
                }

                putResult(resultQueue, cardData);

            }

            @Override
            public void onFailureForGoogle(int action, String error) {
                String errorString = TAG + ", GoogleUtilityListener.onFailureForGoogle(..) code: " + action + ", message: " + error;
                SypiLog.e("", errorString);

                CardData cardData = new CardData();
                switch (action) {
                    case IdiGoogleUtils.WALLET_NOT_AVAILABLE:
                        cardData.setWalletAccessible(false);
                        cardData.setError(errorString);
                        break;
                    // A card already in the wallet arrives as a failure, but it is reported only
                    // through the flag and sets no error.
                    case IdiGoogleUtils.CARD_IN_WALLET:
                        cardData.setCardInWallet(true);
                        break;
                    default:
                        cardData.setError(errorString);
                        break;
                }
                putResult(resultQueue, cardData);

            }
        };

    }


    @Override
    public void pushToWallet(String data) {
        try {
            idiGoogleUtils.pushToWallet(data);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);

        }
    }

    private <T> void putResult(BlockingQueue<T> queue, T data) {
        // This is null until the first requestWalletInfo call, so earlier callbacks are ignored.
        if (queue == null) {
            return;
        }

        try {
            // With a zero timeout, a full queue rejects the data and the false return value is
            // ignored.
            queue.offer(data, 0, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SypiLog.logStackTrace(e);
        }
    }

    private CardData waitAndGetResult() {
        try {

            // poll returns null on timeout, and control then falls through to the TIME_OUT result
            // below.
            CardData resultObj = this.resultQueue.poll(TIME_OUT_SECONDS, TimeUnit.SECONDS);
            if (resultObj != null) {
                return resultObj;
            }

        } catch (Exception e) {

            SypiLog.e("", "" + TAG + ".requestCardData(..) failed: " + e.getMessage());
            return new CardData(null, "" + TAG + ".requestCardData(..) failed: " + e.getMessage());

        }

        String errorString = TAG + ".requestCardData(..) TIME_OUT";
        SypiLog.e("", errorString);
        return new CardData(null, errorString);
    }
}
