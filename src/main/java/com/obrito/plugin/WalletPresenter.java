/*
 * Drives the wallet settings screen that is shown before identity is verified. createView starts
 * two background status checks, one for Samsung Pay and one for Google Pay. Each check stores its
 * card data, posts updateWalletState to the UI thread, and offers a token to pendingResults.
 * updateWalletState does nothing until both results are present, then tells the view whether
 * either wallet is accessible. onVerifyIdentity goes straight to provisioning when the menu state
 * lists wallet_provision, and otherwise starts verification. The OTP callbacks open the code-entry
 * or delivery-method screens, and a verification response leads to provisioning.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpPresenter;
import com.obrito.plugin.otp.OtpVerifyPresenter;
import com.obrito.plugin.otp.OtpRequests;
import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WalletPresenter implements ViewFactory2, OtpRequests.OtpCallback {
    public static final String TAG = "em";
    public MetricsTracker analytics;
    public PlugInCore host;
    public CardData googleCard;
    public SpayCardData samsungCard;
    public SamsungPayHelper samsungWalletHelper;
    public GooglePayBridge googleWalletHelper;


    public WeakReference<WalletVerificationView> viewRef = new WeakReference<>(null);
    /**
     * With capacity 1, offer never blocks. When a token is already waiting, the second offer
     * returns false and that token is dropped.
     */
    public BlockingQueue<Boolean> pendingResults = new ArrayBlockingQueue<>(1);
    public StringCollector settings;


    public WalletPresenter(PlugInCore appContext) {
        this.host = appContext;
        this.settings = appContext.getMenuState();
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * The old view's presenter is cleared so it no longer reaches this presenter. The navigation
     * history is cleared, and new helpers are created on every call before both status checks
     * start.
     */
    @Override
    public WalletVerificationView createView(Context context) {
        WalletVerificationView oldView = viewRef.get();
        if (oldView != null) oldView.setPresenter(null);
        WalletVerificationView view = new WalletVerificationView(context);
        view.setPresenter(this);
        viewRef = new WeakReference<>(view);
        setupToolbar();
        host.getScreenNavigator().clearHistory();

        samsungWalletHelper = new SamsungPayHelper(host);
        googleWalletHelper = new GooglePayBridge(host);
        loadSamsungWallet();
        loadGoogleWallet();

        analytics = host.getPluginConfig();
        analytics.newScreenView("wallet settings").setDimension1("identity not verified").send();
        return view;
    }

    public void loadSamsungWallet() {
        // Clearing the card first makes updateWalletState wait for the fresh result instead of
        // using one from an earlier view.
        samsungCard = null;
        BackgroundExecutor.execute(() -> {
            samsungCard = samsungWalletHelper.getSamsungPayStatus();
            // The UI update is posted rather than called directly because this code runs on a
            // background thread. The post happens before the token is offered and the status is
            // logged.
            UiThreadUtil.post(() -> updateWalletState());
            pendingResults.offer(true);
            logWalletStatus("Samsung", samsungCard);
        });
    }

    public void loadGoogleWallet() {
        googleCard = null;
        BackgroundExecutor.execute(() -> {
            googleCard = googleWalletHelper.getCardData(CardPaymentResult.createVisa());
            UiThreadUtil.post(() -> updateWalletState());
            pendingResults.offer(true);
            logWalletStatus("Google", googleCard);
        });
    }

    /**
     * card must be non-null. The error line is only logged when the card reports error text.
     */
    public final void logWalletStatus(String source, CardData card) {
        SypiLog.d(TAG, source + " Wallet accessible: " + card.isWalletAccessible());
        final String err = card.getError();
        if( !TextUtils.isEmpty(err)) {
            SypiLog.e(TAG, source + " Wallet accessibility error: " + err);
        }
    }

    /**
     * The title comes from content path googleWallet/screenTitle and is bound to the navigator's
     * toolbar.
     */
    public void setupToolbar() {
        ConfigManager2 locator = host.getNetworkClient();
        Toolbar toolbar = host.getScreenNavigator().getToolbarController().getToolbar();
        locator.getContent("googleWallet", "screenTitle").bindToolbar(toolbar);
    }

    /**
     * Both wallet helpers are dropped before leaving this screen.
     */
    public void onVerifyIdentity() {
        analytics.newEventWithLabels("wallet", "verify identity for wallets", "tap").send();
        samsungWalletHelper = null;
        googleWalletHelper = null;
        if (settings.getItems().contains("wallet_provision")) {
            WalletVerifiedPresenter provisioningScreen = new WalletVerifiedPresenter(host);
            host.getScreenNavigator().navigate(provisioningScreen);
        } else {
            WalletVerificationScreen verificationScreen = new WalletVerificationScreen(host, new FingerprintStore());
            verificationScreen.submit();  //start wallet verification
        }
    }

    /**
     * Whichever check finishes first returns here early, and the second one does the update. For
     * example, if Google finishes first while samsungCard is still null, the call returns; when
     * Samsung finishes, wallets is true if either card is accessible.
     */
    public void updateWalletState() {
        if( null == googleCard ) return;
        if( null == samsungCard ) return;

        boolean wallets = googleCard.isWalletAccessible() || samsungCard.isWalletAccessible();
        WalletVerificationView view = viewRef.get();
        if (view == null) return;
        view.setWalletsAccessible(wallets);
        view.bindStrings(host.getNetworkClient());
        host.getScreenNavigator().refreshScreen();
    }


    @Override
    public void showOtpEntry(OtpPhoneAndDeliveryMethods phoneAndDeliveryMethods, boolean resendHidden) {
        // Opens the code-entry screen for the WALLETS request type, passing resendHidden through.
        OtpVerifyPresenter otpScreen = new OtpVerifyPresenter(this, host, phoneAndDeliveryMethods, resendHidden, OtpRequests.OtpRequestType.WALLETS);
        host.getScreenNavigator().navigate(otpScreen);
    }

    @Override
    public void showDeliveryMethods(OtpPhoneAndDeliveryMethods phoneAndDeliveryMethods) {
        OtpPresenter otpScreen = new OtpPresenter(this, host, phoneAndDeliveryMethods, OtpRequests.OtpRequestType.WALLETS);
        host.getScreenNavigator().navigate(otpScreen);
    }

    @Override
    public void onCancelled() {
        host.getScreenNavigator().closeOverlay();
    }

    /**
     * Provisioning opens for any response; apiResponse is not inspected.
     */
    @Override
    public void handleResponse(WalletApiResult apiResponse) {
        WalletVerifiedPresenter provisioningScreen = new WalletVerifiedPresenter(host);
        host.getScreenNavigator().navigate(provisioningScreen);
    }
}
