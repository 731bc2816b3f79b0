/*
 * Connects the plugin to an optional Google Pay module that is loaded by reflection at
 * construction. pushCardToWallet does nothing without the module. getCardData returns an
 * inaccessible CardData carrying the reason when the feature flag is off or the module is absent.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.googlepay.GoogleWalletApi;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.reflect.Constructor;

public class GooglePayBridge
{
    public static final String TAG = "l9";

    public final PlugInCore host;
    public final String missingModuleMessage = "Sypi Google-Pay module isn't added.";
    public final String configErrorMessage = "features.googleWallet should be TRUE in config";
    public GoogleWalletApi walletApi;

    public GooglePayBridge(PlugInCore host)
    {
        this.host = host;
        // Loaded once; if loading fails, walletApi stays null for the life of this bridge.
        walletApi = createWalletApi();
    }

    public void pushCardToWallet(IdiResponseWrapper idiResponse)
    {
        if (walletApi == null)
        {
            return;
        }

        String token = idiResponse.getToken();
        walletApi.pushToWallet(token);
    }

    /**
     * The config flag is checked before the module, so a disabled flag is reported even when the
     * module is present. An empty string means the wallet is available.
     */
    public String getAvailabilityError()
    {
        if (!isGoogleWalletEnabled(host))
        {
            return configErrorMessage;
        }
        else if (walletApi == null)
        {
            return missingModuleMessage;
        }

        return "";
    }

    public CardData getCardData(CardPaymentResult paymentResult)
    {
        String errorMessage = getAvailabilityError();
        if (!TextUtils.isEmpty(errorMessage))
        {
            CardData cardData = new CardData("", errorMessage);
            cardData.setWalletAccessible(false);
            return cardData;
        }

        String cardType = paymentResult.getNetworkType();
        String userName = paymentResult.getFullName();
        // The label is the official company name, a space, then the network type.
        String assetLabel = host.getNetworkClient().getInstance().getString("officialCompanyName")
                + " " + paymentResult.getNetworkType();
        String lastFour = paymentResult.getLast4();
        return walletApi.requestWalletInfo(cardType, userName, assetLabel, lastFour);
    }

    public final GoogleWalletApi createWalletApi()
    {
        // the Google Pay module is optional, so it is loaded reflectively
        try
        {
            Class<?> clazz = Class.forName("com.weltavio.googlepay.GoogleWallet");
            // The module class must have a public constructor that takes an AppCompatActivity; the
            // current activity reference is passed in.
            Constructor<?> ctor = clazz.getConstructor(new Class<?>[]{AppCompatActivity.class});
            Object objectInstance = ctor.newInstance(PlugInCore.getActivityReference());
            return (GoogleWalletApi) objectInstance;
        }
        catch (ClassNotFoundException e)
        {
            SypiLog.e(TAG, missingModuleMessage);
        }
        catch (Exception e)
        {
            SypiLog.e(TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    public static boolean isGoogleWalletEnabled(PlugInCore host)
    {
        return host.getNetworkClient().getFeatures().getBoolean("googleWallet", false);
    }

}
