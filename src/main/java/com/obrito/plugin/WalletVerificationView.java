/*
 * Shows either a verify-identity prompt or a not-available message for the wallet feature, with
 * texts and styles from the googleWallet content. initViews inflates the layout into this view and
 * wires the verify button to the presenter. bindStrings styles the five texts, and
 * setWalletsAccessible chooses which group is visible.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

@SuppressWarnings("WeakerAccess")
public class WalletVerificationView extends LinearLayout {

    /**
     * Must be set through setPresenter before the verify button is tapped, since onVerifyClicked
     * calls it directly.
     */
    public WalletPresenter presenter;
    public Group verifyGroup;
    public TextView titleView;
    public TextView descriptionView;
    public AppCompatButton verifyButton;
    public Group notAvailableGroup;
    public TextView notAvailableTitleView;
    public TextView notAvailableDescriptionView;

    public WalletVerificationView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this LinearLayout, so the findViewById calls below search its children.
        inflater.inflate(R.layout.sypi_wallet_pre_verified, this, true);
        verifyGroup = findViewById(R.id.verifyGroup);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);

        verifyButton = findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(this::onVerifyClicked);

        notAvailableGroup = findViewById(R.id.notAvailableGroup);
        notAvailableTitleView = findViewById(R.id.notAvailableTitle);
        notAvailableDescriptionView = findViewById(R.id.notAvailableDescription);
    }

    public void setWalletsAccessible(boolean isAccessible) {
        if (isAccessible) {
            verifyGroup.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden group's space, so switching states does
            // not shift the layout.
            notAvailableGroup.setVisibility(INVISIBLE);
        } else {
            verifyGroup.setVisibility(INVISIBLE);
            notAvailableGroup.setVisibility(VISIBLE);
        }
    }

    public final void onVerifyClicked(View v) {
        presenter.onVerifyIdentity();
    }

    public void setPresenter(WalletPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindStrings(ConfigManager2 contentManager) {

        ContentItem item = contentManager.getContent("googleWallet", "verification", "title");
        // Titles and subtitles use the link style, while the verify button gets the outline style.
        item.applyLinkStyle(titleView);

        item = contentManager.getContent("googleWallet", "verification", "subtitle");
        item.applyLinkStyle(descriptionView);

        item = contentManager.getContent("googleWallet", "verification", "verifyButton");
        item.applyOutlineStyle(verifyButton);

        item = contentManager.getContent("googleWallet", "notAvailable", "title");
        item.applyLinkStyle(notAvailableTitleView);

        item = contentManager.getContent("googleWallet", "notAvailable", "subtitle");
        item.applyLinkStyle(notAvailableDescriptionView);
    }

}
