/*
 * Card data with a wallet state that starts as UNKNOWN. Provisioning readiness requires both the
 * base check and SPAY_READY, and the wallet counts as accessible in every state except UNKNOWN and
 * SPAY_NOT_SUPPORTED.
 */
package com.obrito.plugin;

import com.obrito.plugin.wallets.network.CardData;

public class SpayCardData extends CardData {

    public enum SpayState {
        UNKNOWN,
        SPAY_NOT_SUPPORTED,
        SPAY_NOT_READY,
        SPAY_NOT_READY_NEED_ACTIVATE,
        SPAY_NOT_READY_NEED_UPDATE,
        SPAY_READY
    }

    public SpayState state = SpayState.UNKNOWN;

    public SpayCardData(String pan, String expirationDate) {
        super(pan, expirationDate);
    }

    public boolean isNeedActivate() {
        return SpayState.SPAY_NOT_READY_NEED_ACTIVATE == state;
    }

    public boolean isNeedUpdate() {
        return SpayState.SPAY_NOT_READY_NEED_UPDATE == state;
    }

    @Override
    public boolean isReadyForProvision() {
        boolean baseCheck = super.isReadyForProvision();
        return baseCheck && (SpayState.SPAY_READY == state);
    }

    @Override
    public boolean isWalletAccessible() {
        // So SPAY_NOT_READY and both need-states count as accessible even though they are not
        // ready for provisioning.
        return SpayState.SPAY_NOT_SUPPORTED != state && SpayState.UNKNOWN != state;
    }

}
