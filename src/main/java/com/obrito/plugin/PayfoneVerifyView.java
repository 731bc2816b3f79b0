package com.obrito.plugin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Shows the prefilled applicant (name, address, phone) for confirming: continue and edit go to
 * the presenter, as does a tap on the phone disclosure.
 */
public class PayfoneVerifyView extends LinearLayout {
    public PayfoneVerifyPage presenter;
    public final TextView headerText;
    public final TextView detailsText;
    public final TextView disclosureText;
    public final AppCompatButton continueButton;
    public final AppCompatButton editButton;

    public PayfoneVerifyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        headerText = new TextView(context);
        detailsText = new TextView(context);
        disclosureText = new TextView(context);
        continueButton = new AppCompatButton(context);
        editButton = new AppCompatButton(context);
        addView(headerText);
        addView(detailsText);
        addView(disclosureText);
        addView(continueButton);
        addView(editButton);
        continueButton.setOnClickListener(v -> { if (presenter != null) presenter.onContinue(); });
        editButton.setOnClickListener(v -> { if (presenter != null) presenter.onEdit(); });
        disclosureText.setOnClickListener(v -> { if (presenter != null) presenter.showDisclaimer(); });
    }

    public void setPresenter(PayfoneVerifyPage presenter) {
        this.presenter = presenter;
    }

    public void setNetworkClient(ConfigManager2 config) {
        config.getStyles().applyBackground(this);
        config.getContent("apply", "payfone", "verify", "headerTitle").applyText(headerText);
        config.getContent("apply", "payfone", "verify", "phoneDisclosure").applyLinkStyle(disclosureText);
        config.getContent("apply", "payfone", "verify", "continueButton").applyPrimaryStyle(continueButton);
        config.getContent("apply", "payfone", "verify", "editButton").applySecondaryStyle(editButton);
    }

    public void setData(ApplyFormData data) {
        if (data == null) {
            detailsText.setText("");
            return;
        }
        detailsText.setText(String.format("%s %s\n%s %s\n%s",
                data.getFirstName(), data.getLastName(), data.getAddress1(), data.getCity(),
                data.getPrimaryPhone()));
    }
}
