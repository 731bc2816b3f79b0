/*
 * Wraps an optional wallet module that is loaded by reflection at construction. Each query first
 * runs the availability check and returns SpayCardData carrying an error instead of calling the
 * module. Activate and update quietly do nothing without the module, and pushToWallet returns
 * null.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.samsungpay.SamsungWalletApi;

import java.lang.reflect.Constructor;

/**
 * This class is used for calling Samsung APIs
 */

public class SamsungPayHelper {
    public static final String TAG = SamsungPayHelper.class.getSimpleName();
    /**
     * Both messages come back from getAvailabilityError as error strings for callers.
     */
    public final String moduleMissingMessage = "Sypi Samsung-Pay module isn't added.";
    public final String configMessage = "features.samsungWallet should be TRUE in config";
    public PlugInCore app;

    public SamsungWalletApi walletApi;

    public SamsungPayHelper(PlugInCore app) {
        this.app = app;

        // If the module class is absent, walletApi stays null and initialization is skipped; every
        // later method checks for that.
        this.walletApi = loadWalletApi();
        if (walletApi == null) {
            return;
        }

        // The service id and issuer name come from the samsungWallet content section and are
        // passed to the module once, at construction.
        String serviceId = app.getNetworkClient().getContent("samsungWallet", "serviceId").getValue();
        String issuerName = app.getNetworkClient().getContent("samsungWallet", "issuerName").getValue();
        walletApi.initIdiSamsungUtils(serviceId, issuerName);
    }

    // The Samsung wallet feature is always reported as disabled
    public static boolean isFeatureEnabled(PlugInCore app) {
        return false;
    }

    /**
     * Checks the feature flag before the module, and an empty string means available. Because
     * isFeatureEnabled returns false, this returns configMessage.
     */
    public String getAvailabilityError() {
        if (!isFeatureEnabled(app)) {
            return configMessage;
        }

        if (walletApi == null) {
            return moduleMissingMessage;
        }
        return "";
    }

    public SpayCardData getWalletInfo(CardPaymentResult cardInfo) {
        String error = getAvailabilityError();

        if (!TextUtils.isEmpty(error)) {
            // Error results carry an empty first value and the error text.
            return new SpayCardData("", error);
        }

        String paymentNetwork = cardInfo.getNetworkType();
        String cardHolderName = cardInfo.getFullName();
        // Built as the official company name, a space, then the card's network, for example "Name
        // Visa".
        String merchantName = app.getNetworkClient().getInstance().getPattern("officialCompanyName")
                + " "
                + paymentNetwork;
        String lastFourDigits = cardInfo.getLast4();

        return walletApi.requestWalletInfo(paymentNetwork, cardHolderName, merchantName, lastFourDigits);
    }

    public SpayCardData getSamsungPayStatus() {
        String error = getAvailabilityError();
        if (!TextUtils.isEmpty(error)) {
            return new SpayCardData("", error);
        }

        return walletApi.getSamsungPayStatus();
    }

    public void activateSamsungPay() {
        if (walletApi != null) {
            walletApi.activateSamsungPay();
        }
    }

    public void updateSamsungPay() {
        if (walletApi != null) {
            walletApi.updateSamsungPay();
        }
    }

    /**
     * Pushes card to Samsung wallet
     */
    public SpayCardData pushToWallet(IdiResponseWrapper wrapper) {
        // Unlike the status queries, this checks only the module and returns null rather than an
        // error object.
        if (walletApi == null) {
            return null;
        }

        String token = wrapper.getToken();
        return walletApi.pushToWallet(token);
    }
    
    /**
     * Looks up the module class by name and calls its constructor that takes an Activity, passing
     * the current activity. A missing class logs the module message, any other failure logs the
     * stack trace, and both return null.
     */
    public final SamsungWalletApi loadWalletApi() {
        try {
            Class<?> clazz = Class.forName("com.weltavio.samsungpay.SamsungWallet");

            Constructor<?> constructor = clazz.getConstructor(Activity.class);
            return (SamsungWalletApi) constructor.newInstance(PlugInCore.getActivityReference());
        } catch (ClassNotFoundException e) {
            SypiLog.w(TAG, moduleMissingMessage);
            return null;
        } catch (Exception e) {
            SypiLog.w(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}
