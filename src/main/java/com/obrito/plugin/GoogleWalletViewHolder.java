package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

/**
 * The card view associated with Google Wallet.
 */
public class GoogleWalletViewHolder extends WalletCardView {

    public GoogleWalletViewHolder(View view) {
        super(view);
    }

    /**
     * Themes the views for both states, the add-to-wallet state and the in-wallet state.
     */
    @Override
    public void bindData(ConfigManager2 config) {

        // Set up views shown when the card is not yet in the wallet
        TextView notEnabled = addToWalletView.findViewById(R.id.addTitle);
        config.getElement("googleWallet","verification","googleTitle").applyTo(notEnabled);

        View addToGoogleWallet = addToWalletView.findViewById(R.id.addButton);
        // The add button gets no text theming, only a content description.
        addToGoogleWallet.setContentDescription(config.getElement("googleWallet", "addToGoogleButton").getAccessibilityLabel());

        // Set up views shown when enabled
        TextView inWalletTitle = availableInWalletView.findViewById(R.id.inWalletTitle);
        config.getElement("googleWallet","manageGoogle","title").applyTo(inWalletTitle);

        TextView inWalletSubtitle = availableInWalletView.findViewById(R.id.inWalletSubtitle);
        config.getElement("googleWallet","manageGoogle","subtitle").applyTo(inWalletSubtitle);
    }

    @Override
    public void showNeedsUpdate() {
        // Not used for google wallet
    }

    @Override
    public void showNeedsActivation() {
        // Not used for google wallet
    }
}
