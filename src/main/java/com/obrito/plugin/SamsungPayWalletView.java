/*
 * Drives the WalletType.SAMSUNG_PAY card on the verified-wallet screen, using a SamsungPayHelper
 * for wallet calls and the inherited presenter state for logging, callbacks and queues.
 * onPaymentResult loads the card's wallet info on a background thread. finishView maps that info
 * to a card status, and setupView routes the card's add, sign-in and update buttons to the
 * matching actions. Adding to the wallet runs off the UI thread and posts its outcome back with
 * UiThreadUtil.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;

public class SamsungPayWalletView extends CardWalletPresenter {
    public SamsungPayHelper provisioner;
    public SpayCardData     samsungCard;

    public SamsungPayWalletView(PlugInCore session, WeakReference cardWalletRef, WalletVerifiedPresenter hostView) {
        super(session, cardWalletRef, hostView);
        provisioner = new SamsungPayHelper(session);
    }

    @Override
    public void onPaymentResult(CardPaymentResult paymentResult) {
        // The lookup runs in the background. onProvisionComplete is posted to the UI thread before
        // pendingAddQueue is signalled.
        BackgroundExecutor.execute( () -> {
            samsungCard = provisioner.getWalletInfo(paymentResult);

            UiThreadUtil.post(this::onProvisionComplete);
            pendingAddQueue.offer(true);
        });
    }

    @Override
    public CardData getCardData() {
        return samsungCard;
    }

    @Override
    public WalletType getWalletType() {
        return WalletType.SAMSUNG_PAY;
    }

    public void onActivateClicked() {
        provisioner.activateSamsungPay();
        logger.trackAction("wallet", "sign in and activate samsung pay", "tap").send();
    }

    public void onCardAdded() {
        callback.showConfirmationDialog(walletType, analytics);
        refreshWalletView();
        logger.trackState("card has been added")
                .withLabel("samsung pay")
                .send();
    }

    public void onUpdateClicked() {
        provisioner.updateSamsungPay();
        logger.trackAction("wallet", "update samsung pay", "tap").send();
    }

    /**
     * Shows the loading indicator on the calling thread, then builds the provision result in the
     * background. A failed build skips the push and signals pendingUpdateQueue. A successful one
     * pushes the card, dispatches it to the UI thread and signals pendingRemoveQueue.
     * postProvisionResult runs on both paths.
     */
    public void onAddToWalletClicked() {
        session.getLoadingIndicator().show();
        logger.trackAction("wallet", "add to samsung pay", "tap").send();

        BackgroundExecutor.execute((() -> {
            IdiResponseWrapper resultWrapper = buildProvisionResult();

            if (!resultWrapper.isSuccess()) {
                postProvisionResult(resultWrapper);
                pendingUpdateQueue.offer(true);
                return;
            }
            dispatchCardLoaded(provisioner.pushToWallet(resultWrapper));

            postProvisionResult(resultWrapper);
            pendingRemoveQueue.offer(true);
        }));
    }

    /**
     * Checks the card's states in a fixed order. A card already in the wallet only refreshes the
     * view; the other three states each set a status, and a card matching none leaves the status
     * unchanged.
     */
    @Override
    public void finishView(WalletVerifiedView walletVerified) {
        if(samsungCard.isInWallet()) {
            refreshWalletView();
            return;
        }

        if(samsungCard.isReadyForProvision()) {
            walletVerified.setCardStatus(walletType, WalletCardStatus.READY_FOR_PROVISION);
        } else if(samsungCard.isNeedActivate()) {
            walletVerified.setCardStatus(walletType, WalletCardStatus.NEEDS_ACTIVATION_S);
        } else if(samsungCard.isNeedUpdate()) {
            walletVerified.setCardStatus(walletType, WalletCardStatus.NEEDS_UPDATE_S);
        }
    }

    @Override
    public void setupView(WalletVerifiedView walletVerified) {
        walletVerified.setAddClickListener(walletType, this::handleAddClick);
        walletVerified.setClickListener(walletType, this::handleSignInClick);
        walletVerified.setUpdateClickListener(walletType, this::handleUpdateClick);
    }

    // button handler
    private void handleAddClick(View view) {
        onAddToWalletClicked();
    }

    /**
     * Called from the background task, so the view update is posted to the UI thread.
     */
    public void dispatchCardLoaded(SpayCardData card) {
        UiThreadUtil.post(() -> onCardStatusLoaded(card));
    }

    public final void handleSignInClick(View v) {
        onActivateClicked();
    }

    public final void handleUpdateClick(View v) {
        onUpdateClicked();
    }

    /**
     * Hides the indicator shown by onAddToWalletClicked. A null card, or one not in the wallet, is
     * reported as an error using the card's error text when there is one.
     */
    public void onCardStatusLoaded(SpayCardData spayCard) {
        session.getLoadingIndicator().hide();

        if (spayCard != null && spayCard.isInWallet()) {
            onCardAdded();

        } else {
            String message = spayCard != null ? spayCard.getError() : null;
            showError(message);
        }
    }

    /**
     * A null or empty message is logged as the generic fallback text. The dialog shown is always
     * the generic one.
     */
    public void showError(String message) {
        MessageDialogs.showGenericError();
        logger.trackError("wallets", TextUtils.isEmpty(message) ? "Sorry, we were unable to complete your request at this time. Please try again." : message).send();
    }
}
