/*
 * Shows the result screen of a credit application inside a scroll view. The constructor inflates
 * the layout, finds the child views and wires both buttons. bindResult then fills the screen from
 * a ConfigManager2: it stores a support phone number, applies colours and icons, and picks one of
 * three text-and-visibility sets by status (fraud, referred, or declined for everything else).
 * Taps go to the CreditDecisionPresenter given through setListener, and the support button passes
 * on the number stored by the last bindResult. While no listener is set, taps do nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

public class ApplyDecisionView extends NestedScrollView {
    /**
     * resolvePhone fills this during bindResult. onSupportClick sends nothing while it is empty or
     * null, so a support tap before the first bindResult is ignored.
     */
    public String supportPhone = "";
    public CreditDecisionPresenter listener;

    public View headerBackground;
    public ViewGroup cardGroup;
    public TextView headerTitle;
    public TextView infoTitle;
    public TextView referenceLabel;
    public TextView referenceNumber;
    public TextView supportTitle;
    public TextView supportSubtitle;
    public AppCompatButton supportButton;
    public AppCompatButton ctaButton;

    public ApplyDecisionView(Context context) {
        super(context);

        // This runs in the constructor, so every view field is bound before any bind method or
        // click can reach it.
        setupClickListeners();
    }

    public final void bindReferred(ConfigManager2 provider, ApplicationResult payLoadData) {
        provider.getContent("apply", "referred", "headerTitle").applyTo(headerTitle);
        provider.getContent("apply", "referred", "informationTitle").applyTo(infoTitle);
        provider.getContent("apply", "referred", "continueButton").applyTo(ctaButton);
        provider.getContent("apply", "referred", "reference").applyTo(referenceLabel);
        provider.getContent("apply", "referred", "supportTitle").applyTo(supportTitle);
        provider.getContent("apply", "referred", "supportSubtitle").applyTo(supportSubtitle);

        // Referred is the only branch that fills the reference number. The value is the account
        // number from the result.
        referenceNumber.setText(payLoadData.getAccountNumber());

        // Every branch sets these visibilities itself, so a view hidden by an earlier bind on the
        // same instance shows again here.
        referenceLabel.setVisibility(VISIBLE);
        referenceNumber.setVisibility(VISIBLE);
        supportTitle.setVisibility(VISIBLE);
        supportSubtitle.setVisibility(VISIBLE);
        supportButton.setVisibility(VISIBLE);
    }

    public void setListener(CreditDecisionPresenter controller) {
        this.listener = controller;
    }

    /**
     * resolvePhone runs first and stores the number that a later support tap hands to the
     * listener.
     */
    public void bindResult(ConfigManager2 provider, ApplicationResult payLoadData) {
        supportPhone = resolvePhone(provider, payLoadData);
        styleIcons(provider);

        // The label comes from the approval content whatever the status. The underline flag is
        // ORed into the existing paint flags so the other flags stay set.
        supportButton.setText(provider.getContent("apply", "approval", "contactUs").getText());
        supportButton.setPaintFlags(supportButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ApplicationResult.ApplicationStatus status = payLoadData.getStatus();
        // A null status throws NullPointerException at this switch. Any status other than FRAUD or
        // REFERRED, APPROVAL included, gets the declined layout with the support section hidden.
        switch(status) {
            case FRAUD:
                bindFraud(provider, payLoadData);
                break;
            case REFERRED:
                bindReferred(provider, payLoadData);
                break;
            default:
                bindDeclined(provider);
                break;
        }
    }

    public AppCompatButton getBtnSupportNum() {
        return supportButton;
    }

    public final void setupClickListeners() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.setFillViewport(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot set to true adds the inflated layout as a child of this view. That has to
        // happen before bindViews looks the ids up.
        inflater.inflate(R.layout.sypi_apply_decision, this, true);

        bindViews();

        ctaButton.setOnClickListener(this::onCtaClick);
        supportButton.setOnClickListener(this::onSupportClick);
    }

    public final void styleIcons(ConfigManager2 provider) {
        FormStyle styles = provider.getStyles();

        // The header uses the primary background with on-primary text. Body texts use on-surface,
        // the card uses the surface background, and the two buttons get the primary and secondary
        // button styles.
        styles.applyBackground(this);

        styles.applyPrimaryBackground(headerBackground);
        styles.applyOnPrimaryText(headerTitle);

        styles.applyOnSurfaceText(infoTitle);

        styles.applyOnSurfaceText(referenceLabel);
        styles.applyOnSurfaceText(referenceNumber);
        styles.applyOnSurfaceText(supportTitle);
        styles.applyOnSurfaceText(supportSubtitle);
        styles.applyPrimaryButton(supportButton);

        styles.applySurfaceBackground(cardGroup);
        styles.applySecondaryButton(ctaButton);

        // The context theme is passed so themed attributes inside the drawable resolve. The header
        // icon is tinted with the on-primary colour to match the header title, while the phone
        // icon below uses the primary colour.
        Drawable headerIcon = getResources().getDrawable(R.drawable.sypi_time,
                getContext().getTheme());
        headerIcon.setTint(styles.getOnPrimaryColor());
        headerTitle.setCompoundDrawablesWithIntrinsicBounds(headerIcon, null, null, null);

        Drawable supportIcon = getResources().getDrawable(R.drawable.sypi_phone, getContext().getTheme());
        supportIcon.setTint(styles.getPrimaryColor());
        supportButton.setCompoundDrawablesWithIntrinsicBounds(supportIcon, null, null, null);
    }

    /**
     * The ids come from sypi_apply_decision. findViewById returns null for an id missing there,
     * and a later call on that field would then throw.
     */
    public final void bindViews() {
        headerBackground = findViewById(R.id.headerBg);
        cardGroup = (ViewGroup)findViewById(R.id.cardGroup);
        headerTitle = (TextView)findViewById(R.id.tvHeaderTitle);
        infoTitle = (TextView)findViewById(R.id.tvInfoTitle);
        referenceLabel = (TextView)findViewById(R.id.tvReferenceNumLabel);
        referenceNumber = (TextView)findViewById(R.id.tvReferenceNum);
        supportTitle = (TextView)findViewById(R.id.tvSupportNumTitle);
        supportSubtitle = (TextView)findViewById(R.id.tvSupportNumSubTitle);
        supportButton = (AppCompatButton)findViewById(R.id.btnSupportNum);
        ctaButton = (AppCompatButton)findViewById(R.id.btnCallToAction);
    }

    /**
     * Fraud hides the reference row but keeps the support section, unlike declined.
     */
    public final void bindFraud(ConfigManager2 provider, ApplicationResult payLoadData) {
        provider.getContent("apply", "fraud", "headerTitle").applyTo(headerTitle);
        provider.getContent("apply", "fraud", "informationTitle").applyTo(infoTitle);
        provider.getContent("apply", "fraud", "continueButton").applyTo(ctaButton);
        provider.getContent("apply", "fraud", "supportTitle").applyTo(supportTitle);
        provider.getContent("apply", "fraud", "supportSubtitle").applyTo(supportSubtitle);

        referenceLabel.setVisibility(GONE);
        referenceNumber.setVisibility(GONE);
        supportTitle.setVisibility(VISIBLE);
        supportSubtitle.setVisibility(VISIBLE);
        supportButton.setVisibility(VISIBLE);
    }

    /**
     * Declined hides the reference row and the whole support section. A support phone is still
     * resolved for this status, but the button cannot be tapped while it is GONE.
     */
    public final void bindDeclined(ConfigManager2 provider) {
        provider.getContent("apply", "declined", "headerTitle").applyTo(headerTitle);
        provider.getContent("apply", "declined", "informationTitle").applyTo(infoTitle);
        provider.getContent("apply", "declined", "continueButton").applyTo(ctaButton);

        referenceLabel.setVisibility(GONE);
        referenceNumber.setVisibility(GONE);
        supportTitle.setVisibility(GONE);
        supportSubtitle.setVisibility(GONE);
        supportButton.setVisibility(GONE);
    }

    /**
     * Picks a business rule under "constants"/"phoneNumber" by status. For example, APPROVAL with
     * product type "PLCC" matches case-insensitively and reads "plcc", while any other product
     * type, null included, reads "dualCard".
     */
    public final String resolvePhone(ConfigManager2 provider, ApplicationResult payLoadData) {
        String contactInfo = null;
        switch (payLoadData.getStatus()) {
            case APPROVAL:
                String productType = payLoadData.getProductType();
                if ("plcc".equalsIgnoreCase(productType)) {
                    contactInfo = provider.getBusinessRules().getRule("constants", "phoneNumber", "plcc");
                } else {
                    contactInfo = provider.getBusinessRules().getRule("constants", "phoneNumber", "dualCard");
                }
                break;
            // default is written before FRAUD, but FRAUD still matches its own case. default
            // covers every other status, REFERRED included. When the customerService rule is null
            // or empty, the customer name from the result is returned in its place.
            default:
                contactInfo = provider.getBusinessRules().getRule("constants", "phoneNumber", "customerService");
                if(TextUtils.isEmpty(contactInfo)) {
                    contactInfo = payLoadData.getCustomerName();
                }
                break;
            case FRAUD:
                contactInfo = provider.getBusinessRules().getRule("constants", "phoneNumber", "fraud");
                break;
        }
        return contactInfo;
    }

    public final void onCtaClick(View v) {
        if (listener != null) {
            listener.onCloseTapped();
        }
    }

    /**
     * Both a listener and a non-empty number are required, so a declined screen or an empty rule
     * produces no call.
     */
    public final void onSupportClick(View v) {
        if (listener != null && !TextUtils.isEmpty(supportPhone)) {
            listener.onCallTapped(supportPhone);
        }
    }
}
