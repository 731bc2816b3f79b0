/*
 * Base for presenters that add a card to a digital wallet and update a WalletVerifiedView. The
 * subclass supplies the wallet type, card data and view setup. buildProvisionResult issues the
 * provisioning request, and postProvisionResult hands its result to handleProvisionResult on the
 * UI thread, which shows an error and sends an alert on failure. onProvisionComplete binds and
 * finishes the view when the card data is wallet-accessible and successful. The view is held
 * weakly, so each UI step first checks that it is still alive.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class CardWalletPresenter {
    public PlugInCore session;
    public WeakReference<WalletVerifiedView> viewRef;
    /**
     * Logging utility
     */
    public MetricsTracker logger;

    /**
     * Host callback.
     */
    public WalletVerifiedPresenter callback;
    /**
     * The type of wallet
     */
    public final WalletType walletType;

    public ConfigManager2 analytics;
    /**
     * Single-slot queues with capacity 1, so each holds at most one pending flag.
     */
    public BlockingQueue<Boolean> pendingAddQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue<Boolean> pendingRemoveQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue<Boolean> pendingUpdateQueue = new ArrayBlockingQueue<>(1);

    public CardWalletPresenter(final PlugInCore session, final WeakReference<WalletVerifiedView> viewRef, WalletVerifiedPresenter callback) {
        this.session = session;
        this.viewRef = viewRef;
        this.callback = callback;
        this.analytics = session.getNetworkClient();
        this.logger = session.getPluginConfig();
        // Calls the abstract getWalletType from the constructor, so a subclass implementation runs
        // before that subclass's own fields are set and must not rely on them.
        this.walletType = getWalletType();
    }

    public void refreshWalletView() {
        if (viewRef.get() == null) {
            return;
        }
        viewRef.get().setCardStatus(walletType, WalletCardStatus.IN_WALLET);
        viewRef.get().bindTitle(walletType, analytics);
        viewRef.get().bindWalletView(walletType, analytics);
    }

    public abstract WalletType getWalletType();

    public abstract void setupView(WalletVerifiedView view);

    public abstract void finishView(WalletVerifiedView view);

    public abstract CardData getCardData();

    public abstract void onPaymentResult(CardPaymentResult paymentResult);

    public void handleProvisionResult(final IdiResponseWrapper wrapper) {
        // On success nothing is done here, not even hiding progress; only failures hide progress
        // and show an error.
        if (wrapper.isSuccess()) {
            return;
        }
        session.getActivityHost().hideProgress();
        final WalletApiResult response = wrapper.getResponse();
        // With a response, its error is shown and the alert is logged via getMessageOr with the
        // generic text as the alternative; without one, the generic dialog and generic text are
        // used.
        if (response != null) {
            showProvisionError(response);
            logger.newErrorAlert("wallets", response.getMessageOr("Sorry, we were unable to complete your request at this time. Please try again.")).send();
        } else {
            showDefaultError();
            logger.newErrorAlert("wallets", "Sorry, we were unable to complete your request at this time. Please try again.").send();
        }
    }

    public void postProvisionResult(final IdiResponseWrapper wrapper) {
        UiThreadUtil.post(()-> handleProvisionResult(wrapper));
    }

    public IdiResponseWrapper buildProvisionResult() {
        return WalletRequests.createIdiPassRequest(getCardData().getProvisionData());
    }

    public void onProvisionComplete() {
        if (!isWalletAccessible()) {
            return;
        }
        if (viewRef.get() == null) {
            return;
        }
        final CardData data = getCardData();
        // Card data that reports failure ends the flow with the generic error instead of binding
        // the view.
        if (!data.isSuccess()) {
            session.getActivityHost().hideProgress();
            showDefaultError();
            return;
        }
        WalletVerifiedView nextView = viewRef.get();
        nextView.bindWalletView(walletType, analytics);
        setupView(nextView);
        finishView(nextView);
        session.getActivityHost().hideProgress();
    }

    public boolean isWalletAccessible() {
        if (getCardData() == null) {
            return false;
        }
        return getCardData().isWalletAccessible();
    }

    public void showProvisionError(WalletApiResult apiResponse) {
        MessageDialogs.showError(apiResponse);
    }

    public void showDefaultError() {
        MessageDialogs.showDialog(callback.createErrorDialogFactory("Sorry, we were unable to complete your request at this time. Please try again."));
    }
}
