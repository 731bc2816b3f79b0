/*
 * Keeps a card's wallet data together with the last Samsung Pay SDK status set on it, and derives
 * its readiness answers from that status, which starts as UNKNOWN.
 */
package com.obrito.plugin.wallets.samsungpay;

import com.obrito.plugin.wallets.network.CardData;

public class SamsungCardData extends CardData {

    /**
     * Until a status is set, the card reads as not accessible and not ready to provision.
     */
    private SpaySdkStatus samsungPaySdkStatus = SpaySdkStatus.UNKNOWN;

    public SamsungCardData() {

    }

    public SamsungCardData(String walletId, String cardUniqueId) {
        super(walletId, cardUniqueId);
    }

    public boolean activationNeeded() {
        return SpaySdkStatus.SPAY_NOT_READY_NEED_ACTIVATE == samsungPaySdkStatus;
    }

    public SpaySdkStatus getSamsungPaySdkStatus() {
        return samsungPaySdkStatus;
    }

    @Override
    public boolean isReadyForProvision() {
        // Needs both the base-class checks and SPAY_READY, so any NOT_READY status blocks
        // provisioning.
        return super.isReadyForProvision() && SpaySdkStatus.SPAY_READY == samsungPaySdkStatus;
    }

    @Override
    public boolean isWalletAccessible() {
        // Every NOT_READY status still counts as accessible, because only unsupported and unknown
        // are excluded.
        return SpaySdkStatus.SPAY_NOT_SUPPORTED != samsungPaySdkStatus && SpaySdkStatus.UNKNOWN != samsungPaySdkStatus;
    }

    public void setSamsungPaySdkStatus(SpaySdkStatus samsungPaySdkStatus) {
        this.samsungPaySdkStatus = samsungPaySdkStatus;
    }

    public boolean updateNeeded() {
        return SpaySdkStatus.SPAY_NOT_READY_NEED_UPDATE == this.samsungPaySdkStatus;
    }

    public enum SpaySdkStatus {
        UNKNOWN,
        SPAY_NOT_SUPPORTED,
        SPAY_NOT_READY,
        SPAY_NOT_READY_NEED_ACTIVATE,
        SPAY_NOT_READY_NEED_UPDATE,
        SPAY_READY
    }
}
