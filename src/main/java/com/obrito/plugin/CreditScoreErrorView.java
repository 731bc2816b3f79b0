/*
 * Shows the credit score error screen. It inflates its layout into itself, finds the four texts
 * and the cancel button, and wires a cancel tap to the presenter's closeScreen. bindText fills the
 * texts from content keys and gives all four the style's text colour.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * View for the credit score error screen, showing the error texts and a cancel button.
 */

public class CreditScoreErrorView extends LinearLayout {

    public CreditScoreErrorPresenter listener;

    public TextView titleText;
    public TextView unableToAccessText;
    public TextView securityFreezeText;
    public TextView creditScoreNotAppearingText;
    public AppCompatButton cancelButton;

    public CreditScoreErrorView(final Context context) {
        super(context);
        init(context);
    }

    public final void init(final Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Layout params are set before inflating, and the layout is attached to this view so the
        // lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_error_view, this, true);
        titleText = (TextView) findViewById(R.id.tvErrorTitle);
        unableToAccessText = (TextView) findViewById(R.id.tvErrorUnableToAccessText);
        securityFreezeText = (TextView) findViewById(R.id.tvErrorSecurityFreezeOrLockText);
        creditScoreNotAppearingText = (TextView) findViewById(R.id.tvErrorCreditScoreNotAppearingText);
        cancelButton = (AppCompatButton) findViewById(R.id.btnCancel);
        // Runs after the lookups, since it needs cancelButton.
        setupCancelClick();
    }

    public void setListener(final CreditScoreErrorPresenter listener) {
        this.listener = listener;
    }

    public void bindText(ConfigManager2 contentManager) {
        // With no content manager or no styles nothing is bound, and the texts stay as the layout
        // defines them.
        if (contentManager == null || contentManager.getStyles() == null) {
            return;
        }
        titleText.setText(contentManager.getContent("creditScore", "error", "subheading").getText());
        unableToAccessText.setText(contentManager.getContent("creditScore", "error", "unableToAccessText").getText());
        securityFreezeText.setText(contentManager.getContent("creditScore", "error", "securityFreezeOrLockText").getText());
        creditScoreNotAppearingText.setText(contentManager.getContent("creditScore", "error", "creditScoreNotAppearingText").getText());
        // All four texts get the same style text colour.
        titleText.setTextColor(contentManager.getStyles().getTextColor());
        unableToAccessText.setTextColor(contentManager.getStyles().getTextColor());
        securityFreezeText.setTextColor(contentManager.getStyles().getTextColor());
        creditScoreNotAppearingText.setTextColor(contentManager.getStyles().getTextColor());
        // The content entry for the cancel button is applied to it directly.
        contentManager.getContent("creditScore", "error", "cancelButton").applyTo(cancelButton);
    }

    public final void onCancelClick(View view) {
        // Forwards to the presenter given through setListener.
        listener.closeScreen();
    }

    public void setupCancelClick() {
        cancelButton.setOnClickListener((View view) -> onCancelClick(view));
    }
}
