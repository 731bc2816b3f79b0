/*
 * Fills the wallet card's four states (add, already in wallet, activate, update) from configured
 * content under the "samsungWallet" section. Titles and subtitles get both their text and their
 * style through applyTextStyle.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

public class SamsungWalletViewHolder extends WalletCardView {

    public SamsungWalletViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(ConfigManager2 data) {
        // Each looked-up view must be a TextView in the layout, or the cast fails when data is
        // bound.
        data.getContent("samsungWallet", "verification", "samsungTitle")
                .applyTextStyle((TextView)addToWalletView.findViewById(R.id.addTitle));
        String addDescription = data.getContent("samsungWallet", "addToSamsungButton").getText();
        // Buttons get no visible text here; the configured label becomes their content
        // description, so screen readers announce that wording.
        addToWalletView.findViewById(R.id.addButton).setContentDescription(addDescription);

        data.getContent("samsungWallet", "manageSamsung", "title")
                .applyTextStyle((TextView)availableInWalletView.findViewById(R.id.inWalletTitle));
        data.getContent("samsungWallet", "manageSamsung", "subtitle")
                .applyTextStyle((TextView)availableInWalletView.findViewById(R.id.inWalletSubtitle));

        // The activate and update states share the setupSamsung title and button label and differ
        // only in their subtitle key.
        data.getContent("samsungWallet", "setupSamsung", "title")
                .applyTextStyle((TextView)activateWalletView.findViewById(R.id.title));
        data.getContent("samsungWallet", "setupSamsung", "subtitleActivate")
                .applyTextStyle((TextView)activateWalletView.findViewById(R.id.description));
        String setupText =  data.getContent("samsungWallet", "setupSamsung", "setupButton").getText();
        activateWalletView.findViewById(R.id.setupButton).setContentDescription(setupText);

        data.getContent("samsungWallet", "setupSamsung", "title")
                .applyTextStyle((TextView)updateWalletView.findViewById(R.id.title));
        data.getContent("samsungWallet", "setupSamsung", "subtitleUpdate")
                .applyTextStyle((TextView)updateWalletView.findViewById(R.id.description));
        String updateText = data.getContent("samsungWallet", "setupSamsung", "setupButton").getText();
        updateWalletView.findViewById(R.id.setupButton).setContentDescription(updateText);
    }
}
