/*
 * Holds the outcome of a wallet card request: a serialized provisioning payload, an error text,
 * and flags for whether the wallet is reachable and whether the card is already in it. The no-arg
 * constructor starts both strings empty, and walletAccessible starts true under either
 * constructor.
 */
package com.obrito.plugin.wallets.network;

import android.text.TextUtils;

/**
 * Result of a wallet request: provisioning data, error and wallet state
 */
public class CardData {
    private String provisionData;
    private String error;
    private boolean walletAccessible = true;
    private boolean cardInWallet = false;

    public CardData() {
        provisionData = "";
        error = "";
    }

    public CardData(String provisionData, String error) {
        this.provisionData = provisionData;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public String getProvisionData() {
        return provisionData;
    }

    public boolean isInWallet() {
        return cardInWallet;
    }

    public boolean isReadyForProvision() {
        // Null or empty provisioning data means there is nothing to push yet.
        return !TextUtils.isEmpty(provisionData);
    }

    public boolean isSuccess() {
        // A card already in the wallet counts as success even when an error text is set; otherwise
        // success means the error is null or empty.
        return TextUtils.isEmpty(error) || cardInWallet;
    }

    public boolean isWalletAccessible() {
        return walletAccessible;
    }

    public void setCardInWallet(boolean cardInWallet) {
        this.cardInWallet = cardInWallet;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setProvisionData(String provisionData) {
        this.provisionData = provisionData;
    }

    public void setWalletAccessible(boolean isWalletAccessible) {
        this.walletAccessible = isWalletAccessible;
    }
}
