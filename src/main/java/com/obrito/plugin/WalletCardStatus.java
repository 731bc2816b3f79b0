/*
 * The four provisioning states of a wallet card; getAll returns a new array holding each constant
 * in declaration order.
 */
package com.obrito.plugin;

public enum WalletCardStatus {
    READY_FOR_PROVISION,
    IN_WALLET,
    NEEDS_ACTIVATION_S,
    NEEDS_UPDATE_S;

    public static WalletCardStatus[] getAll() {
        return new WalletCardStatus[]{
                READY_FOR_PROVISION,
                IN_WALLET,
                NEEDS_ACTIVATION_S,
                NEEDS_UPDATE_S
        };
    }
}
