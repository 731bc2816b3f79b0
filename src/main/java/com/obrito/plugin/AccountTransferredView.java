/*
 * Shows the screen telling a user that their account moved from one card to another during
 * password reset. inflateView builds the layout and caches its children. bindContent then fills
 * the step indicator, styles each text from the "resetPassword/accountTransfer" content, swaps
 * card placeholders for the real numbers and wires the continue button. A tap on continue reaches
 * the presenter set through setListener, if there is one.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class AccountTransferredView extends ScrollView {

    public StepProgressGroup progressGroup;
    public TextView headerText;
    public TextView headerLabel;
    public TextView newCardHeader;
    public TextView newCardLabel;
    public AppCompatButton continueButton;

    public ResetPasswordPresenter listener;

    public AccountTransferredView(Context context) {
        super(context);
        inflateView();
    }

    public final void inflateView(){
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_account_transferred, this, true);

        progressGroup = this.findViewById(R.id.stepProgressGroup);
        headerText = this.findViewById(R.id.header);
        headerLabel = this.findViewById(R.id.headerLabel);
        newCardHeader = this.findViewById(R.id.newCardHeader);
        newCardLabel = this.findViewById(R.id.newCardLabel);
        continueButton = this.findViewById(R.id.continueButton);
    }

    /**
     * Each text view is styled first and its text is then read back, so the placeholder swap works
     * on whatever text the content call left there; reversing the two steps would lose the
     * substitution. Only the header uses "old_card" with fromCard; the other three views use
     * "new_card" with toCard.
     */
    public void bindContent(ConfigManager2 configManager2, String fromCard, String toCard, List<String> recipientNames){
        progressGroup.bindSteps(configManager2,recipientNames,1);
        configManager2.getContent("resetPassword", "accountTransfer", "oldCardTitle").applyDefaultStyle(headerText);
        headerText.setText(replaceCardPlaceholder(headerText.getText().toString(),"old_card", fromCard));

        configManager2.getContent("resetPassword", "accountTransfer", "oldCardSubtitle").applyDefaultStyle(headerLabel);
        headerLabel.setText(replaceCardPlaceholder(headerLabel.getText().toString(),"new_card", toCard));

        configManager2.getContent("resetPassword", "accountTransfer", "newCardTitle").applyDefaultStyle(newCardHeader);
        newCardHeader.setText(replaceCardPlaceholder(newCardHeader.getText().toString(),"new_card", toCard));

        configManager2.getContent("resetPassword", "accountTransfer", "newCardSubtitle").applyDefaultStyle(newCardLabel);
        newCardLabel.setText(replaceCardPlaceholder(newCardLabel.getText().toString(),"new_card", toCard));

        configManager2.getContent("resetPassword", "accountTransfer", "continueButton").applyOutlineStyle(continueButton);

        continueButton.setOnClickListener(continueClickListener);
    }

    public void setListener(ResetPasswordPresenter listener) {
        this.listener = listener;
    }

    /**
     * The listener is read into a local before the null check. With no presenter set, a tap does
     * nothing.
     */
    public OnClickListener continueClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ResetPasswordPresenter resetPasswordPresenter = listener;
            if (resetPasswordPresenter != null) {
                resetPasswordPresenter.continueTransfer();
            }
        }
    };

    /**
     * Null or empty input gives "", and a null or empty placeholder or number returns the input
     * unchanged. Otherwise every occurrence is replaced, so "Card old_card moved" with number
     * "1234" becomes "Card 1234 moved".
     */
    public final String replaceCardPlaceholder(String input, String placeholder, String number) {
        if (TextUtils.isEmpty(input)) return "";

        if (TextUtils.isEmpty(placeholder) || TextUtils.isEmpty(number)) {
            return input;
        }

        return input.replace(placeholder, number);
    }
}
