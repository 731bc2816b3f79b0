/*
 * Shows the wallet section of the verified screen: a title, a description and one card view per
 * wallet type, each wrapped in a view holder. Callers pick a card by WalletType. Every per-card
 * setter goes through getWalletView and does nothing when it returns null. Texts and dark mode
 * come from ConfigManager2, and the host presenter is only stored here.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WalletVerifiedView extends LinearLayout {
    public TextView                 titleView;
    public TextView                 descriptionView;

    public GoogleWalletViewHolder   googlePayView;
    public SamsungWalletViewHolder  samsungPayView;

    public WalletVerifiedPresenter host;

    /**
     * The host is stored before bindViews inflates the layout.
     */
    public WalletVerifiedView(Context context, WalletVerifiedPresenter host) {
        super(context);
        setHost(host);
        bindViews(context);
    }

    public final void bindViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_wallet_verified, this, true);

        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);

        googlePayView   = new GoogleWalletViewHolder(findViewById(R.id.googlePay));
        samsungPayView  = new SamsungWalletViewHolder(findViewById(R.id.samsungPay));
    }

    /**
     * Any type other than SAMSUNG_PAY, including GOOGLE_PAY, takes the default branch and uses the
     * googleWallet texts.
     */
    public void bindTitle(WalletType walletType, ConfigManager2 cm) {
        ContentItem titleText;
        ContentItem subtitleText;

        switch (walletType) {
            case SAMSUNG_PAY:
                titleText = cm.getContent("samsungWallet", "manageSamsung", "title");
                subtitleText = cm.getContent("samsungWallet", "manageSamsung", "subtitle");
                break;

            case GOOGLE_PAY:
            default:
                titleText = cm.getContent("googleWallet", "manageGoogle", "title");
                subtitleText = cm.getContent("googleWallet", "manageGoogle", "subtitle");
                break;
        }
        titleText.applyLinkStyle(titleView);
        subtitleText.applyLinkStyle(descriptionView);
    }

    public void setUpdateClickListener(WalletType walletType, View.OnClickListener listener) {
        WalletCardView card = getWalletView(walletType);
        if(card != null) {
            card.setUpdateClickListener(listener);
        }
    }

    public void setAddClickListener(WalletType walletType, View.OnClickListener listener) {
        WalletCardView card = getWalletView(walletType);
        if(card != null) {
            card.setAddClickListener(listener);
        }
    }

    public void setHost(WalletVerifiedPresenter host) {
        this.host = host;
    }

    /**
     * Applies the generic not-added title and verification subtitle, replacing what bindTitle set
     * if it ran earlier. It then passes the dark-mode flag to both cards.
     */
    public void bindStrings(ConfigManager2 cm) {
        cm.getContent("googleWallet", "cardNotAddedTitle")
                .applyLinkStyle(titleView);
        cm.getContent("googleWallet", "verification", "subtitle")
                .applyLinkStyle(descriptionView);

        boolean darkMode = cm.isDarkMode();

        googlePayView.setDarkMode(darkMode);
        samsungPayView.setDarkMode(darkMode);
    }

    /**
     * Binds data and shows the card only when the type maps to one.
     */
    public void bindWalletView(WalletType platformWallet, ConfigManager2 cm) {
        WalletCardView wallet = getWalletView(platformWallet);
        if(wallet != null) {
            wallet.bindData(cm);
            wallet.setVisibility(VISIBLE);
        }
    }

    /**
     * Only SAMSUNG_PAY and GOOGLE_PAY map to a card; any other value yields null.
     */
    public final WalletCardView getWalletView(WalletType platformWallet){
        WalletCardView wallet = null;

        switch (platformWallet) {
            case SAMSUNG_PAY:
                wallet = samsungPayView;
                break;

            case GOOGLE_PAY:
                wallet = googlePayView;
                break;
        }
        return wallet;
    }

    public void setCardStatus(WalletType platformWallet, WalletCardStatus status){
        WalletCardView wallet = getWalletView(platformWallet);
        if(wallet != null) {
            wallet.showState(status);
        }
    }

    /**
     * Wires the card's activate button, which SamsungPayWalletView uses for its sign-in action.
     */
    public void setClickListener(WalletType walletType, OnClickListener listener) {
        WalletCardView card = getWalletView(walletType);
        if(card != null){
         card.setActivateClickListener(listener);
        }
    }
}
