/*
 * Keeps the digital card for a session. It builds verification and CVV requests, remembers the
 * last request built, stores the card parsed from a response and checks whether the feature is on.
 * Two static helpers remove saved preference entries, each removing its own pair of keys.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;

import com.obrito.plugin.digitalcard.models.DigitalCard;

public class DigitalCardManager {

    public final PlugInCore session;

    public DigitalCard digitalCard;

    /**
     * Holds the request built by the latest requestCardRefresh or requestDigitalCard call, and
     * reset does not clear it.
     */
    public SyfRequest2 pendingRequest;

    public DigitalCardManager(PlugInCore session) {
        this.session = session;
    }

    /**
     * Replaces the stored card with whatever parseDigitalCard returns, so a null result also
     * clears it.
     */
    public DigitalCard updateCardFromResponse(WalletApiResult walletApiResult) {
        this.digitalCard = DigitalCardRequests.parseDigitalCard(walletApiResult);
        return digitalCard;
    }

    public WalletApiResult requestCardRefresh(String ssn, String zip) {
        SyfRequest2 request = DigitalCardRequests.digitalCardVerificationRequest(ssn, zip);
        pendingRequest = request;
        return WalletApiResult.fromRequest(request);
    }

    /**
     * True only when the "digitalCard" feature flag and the account holder's own flag are both
     * set. The feature flag counts as false when it is missing.
     */
    public boolean isDigitalCardEnabled() {
        AccountHolder content = session.getLoadingState();
        ConfigManager2 manager = session.getNetworkClient();
        return manager.getFeatures().getBoolean("digitalCard", false)
                && content.isDigitalCardEnabled();
    }

    public DigitalCard getDigitalCard() {
        return digitalCard;
    }

    public void reset() {
        clearDigitalCard();
    }

    public void clearDigitalCard() {
        digitalCard = null;
    }

    public WalletApiResult requestDigitalCard(String cvv, String dob) {
        SyfRequest2 request = DigitalCardRequests.digitalCardCvvRequest(cvv, dob);
        pendingRequest = request;
        return WalletApiResult.fromRequest(request);
    }

    public void setDigitalCard(DigitalCard digitalCard) {
        this.digitalCard = digitalCard;
    }

    /**
     * apply() makes the removals visible in memory at once and writes them to disk in the
     * background. This method and clearFingerprintState remove different keys, so clearing all
     * four takes both calls.
     */
    public static void clearFingerprintSettings() {
        SharedPreferences.Editor e = PrefsStore.edit();
        e.remove("sypi.dc.fp.s");
        e.remove("sypi.dc.fp.z");
        e.apply();
    }

    public static void clearFingerprintState() {
        SharedPreferences.Editor e = PrefsStore.edit();
        e.remove("sypi.dc.fp.c");
        e.remove("sypi.dc.fp.d");
        e.apply();
    }
}
