package com.obrito.plugin.wallets.samsungpay;

import com.obrito.plugin.SpayCardData;

/**
 * Public API to Samsung Wallet
 */
public interface SamsungWalletApi {

    /**
     * Initializes the Samsung utilities with the given parameters
     *
     * @param environment    Samsung environment key
     * @param serviceId      Samsung service id
     */
    void initIdiSamsungUtils(String environment, String serviceId);

    /**
     * Checks the Samsung Pay status of the device
     *
     * @return status data
     */
    SpayCardData getSamsungPayStatus();

    /**
     * These two calls return nothing, so callers get no result from the call itself. Status has to
     * be read separately, for example with getSamsungPayStatus.
     */
    void activateSamsungPay();

    void updateSamsungPay();

    /**
     * Requests card data for the wallet
     *
     * @return requested card data
     */
    SpayCardData requestWalletInfo(String fipId, String applicationId, String serviceId, String referenceId);

    /**
     * Push card to Samsung Wallet
     *
     * @param serializedCardData - card data requested with {@link #requestWalletInfo(String,String, String,String)}
     * @return result data
     */
    SpayCardData pushToWallet(String serializedCardData);
}
