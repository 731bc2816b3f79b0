package com.obrito.plugin;

import android.view.View;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.wallets.network.CardData;

import java.lang.ref.WeakReference;

/**
 * The Google wallet part of the wallet screen: asks the Google Pay module about the card and adds
 * the card to the wallet. After an add, the wallet is asked again, so the card shows as in it.
 */
public class GooglePayWalletView extends CardWalletPresenter {
    public GooglePayBridge provisioner;
    public CardData googleCard;
    public CardPaymentResult cardInfo;

    public GooglePayWalletView(PlugInCore session, WeakReference cardWalletRef, WalletVerifiedPresenter hostView) {
        super(session, cardWalletRef, hostView);
        provisioner = new GooglePayBridge(session);
    }

    @Override
    public void onPaymentResult(CardPaymentResult paymentResult) {
        cardInfo = paymentResult;
        BackgroundExecutor.execute(() -> {
            googleCard = provisioner.getCardData(paymentResult);

            UiThreadUtil.post(this::onProvisionComplete);
            pendingAddQueue.offer(true);
        });
    }

    @Override
    public CardData getCardData() {
        return googleCard;
    }

    @Override
    public WalletType getWalletType() {
        return WalletType.GOOGLE_PAY;
    }

    public void onAddToWalletClicked(View view) {
        session.getLoadingIndicator().show();
        logger.trackAction("wallet", "add to google pay", "tap").send();

        BackgroundExecutor.execute(() -> {
            IdiResponseWrapper resultWrapper = buildProvisionResult();
            if (resultWrapper.isSuccess()) {
                provisioner.pushCardToWallet(resultWrapper);
                onPaymentResult(cardInfo);
            }
            postProvisionResult(resultWrapper);
            UiThreadUtil.post(() -> session.getLoadingIndicator().hide());
        });
    }

    @Override
    public void finishView(WalletVerifiedView walletVerified) {
        if (googleCard.isInWallet()) {
            refreshWalletView();
        } else if (googleCard.isReadyForProvision()) {
            walletVerified.setCardStatus(walletType, WalletCardStatus.READY_FOR_PROVISION);
        }
    }

    @Override
    public void setupView(WalletVerifiedView walletVerified) {
        walletVerified.setAddClickListener(walletType, this::onAddToWalletClicked);
    }
}
