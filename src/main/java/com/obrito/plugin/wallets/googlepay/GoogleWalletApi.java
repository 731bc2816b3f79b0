package com.obrito.plugin.wallets.googlepay;

import com.obrito.plugin.wallets.network.CardData;

/**
 * Public API to Google Wallet
 */
public interface GoogleWalletApi {

    /**
     * Requests card data for the wallet
     *
     * @return requested card data
     */
    CardData requestWalletInfo(String cardType, String userName, String assetLabel, String lastFour);

    /**
     * Pushes card to Wallet
     *
     * @param serializedCardData - provisioning data of a {@link CardData}
     */
    void pushToWallet(String serializedCardData);
}
