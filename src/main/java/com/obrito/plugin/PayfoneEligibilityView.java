/*
 * Builds a scrolling screen that collects the last four SSN digits, fills its text and theme from
 * a configuration object, and passes user actions on to a controller. The constructor inflates the
 * layout, binds the child views and wires their listeners. bind(config) must then be called to
 * install the field validator, input length, labels, buttons and the linked legal texts.
 * setListener supplies the controller that receives continue, manual entry, agreement,
 * credit-terms and privacy-policy requests. While the user types, the text watcher keeps the
 * continue button enabled only when the field's validator accepts the input.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class PayfoneEligibilityView extends NestedScrollView {

    public ProgressBar progressBar;
    public TextView termsTextView;
    public TextView headerTitleView;
    public TextView infoTitleView;
    public TextView infoSubtitleView;
    public TextView consentLinkView;
    public TextView privacyPolicyView;
    public SyfEditText ssnField;
    public AppCompatButton continueButton;
    public AppCompatButton manualButton;

    /**
     * Receives every user action from this view; it is null until setListener is called, and most
     * click handlers check for that before calling it.
     */
    public PayfoneEligibilityController listener;

    /**
     * Attached to the consent label in bind; calling super keeps the default link styling, and the
     * override then turns off the underline.
     */
    public final ClickableSpan consentLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            listener.openOnlineAgreement();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    };

    public TextWatcher ssnTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards against the layout lacking either view, since findViewById then leaves the
            // field null.
            if (ssnField != null && continueButton != null) {
                // Each edit re-runs the validator installed in bind, so the button's state always
                // matches the current text.
                if (ssnField.isValid()) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        }
    };

    public PayfoneEligibilityView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // attachToRoot is true, so the inflated children become children of this view and
        // bindViews can find them; bindViews must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_payfone_eligibility, this, true);
        bindViews();

        // Listeners are attached only after bindViews, because the fields are null until then.
        continueButton.setOnClickListener(this::onContinueClicked);
        ssnField.setEndIconOnClickListener(this::onToggleMaskClicked);
        ssnField.addTextWatcher(ssnTextWatcher);
        manualButton.setOnClickListener(this::onManualClicked);
    }

    public void bindViews() {
        progressBar = findViewById(R.id.applyProgressBar);
        termsTextView = findViewById(R.id.tvTermsAndConditions);
        headerTitleView = findViewById(R.id.tvHeaderTitle);
        infoTitleView = findViewById(R.id.tvInfoTitle);
        infoSubtitleView = findViewById(R.id.tvInfoSubTitle);
        consentLinkView = findViewById(R.id.tvConsentLink);
        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);
        ssnField = findViewById(R.id.etSsn);
        continueButton = findViewById(R.id.btnCallToAction);
        manualButton = findViewById(R.id.btnManual);
    }

    public void bind(ConfigManager2 config) {
        FormStyle palette = config.getColorPalette();
        palette.applyTheme(this);
        palette.applyTheme(progressBar);
        // The validation regex and maximum length come from settings under validation/ssnLastFour,
        // and the error text comes from the fieldError label.
        ssnField.createRegexValidator("",
                config.getLabel("apply", "payfone", "eligibility", "fieldError").getText(),
                config.getSettings().getString("validation", "ssnLastFour", "regex"));
        ssnField.setInputLength(
                config.getSettings().getInt("validation", "ssnLastFour", "maxCharacters"));

        config.getLabel("apply", "payfone", "eligibility", "headerTitle")
                .applyTitle(headerTitleView);
        config.getLabel("apply", "payfone", "eligibility", "informationTitle")
                .applyText(infoTitleView);
        config.getLabel("apply", "payfone", "eligibility", "informationSubtitle")
                .applyText(infoSubtitleView);

        ContentItem consentLink = config.getLabel("apply", "payfone", "eligibility",
                "consentLinkText");
        consentLink.applyText(consentLinkView);
        // Makes the consent text clickable with the accent color, so a tap reaches consentLinkSpan
        // and then listener.openOnlineAgreement.
        ConfigManager2.applyLink(consentLinkView, consentLink.getLink(),
                config.getColorPalette().getAccentColor(), consentLinkSpan);

        config.getLabel("apply", "payfone", "eligibility", "fieldPlaceholder")
                .applyHint(ssnField);
        config.getLabel("apply", "payfone", "eligibility", "fieldError");
        config.getLabel("apply", "payfone", "eligibility", "continueButton")
                .applyPrimaryButton(continueButton);
        config.getLabel("apply", "payfone", "eligibility", "manualButton")
                .applySecondaryButton(manualButton);
        config.getLabel("apply", "payfone", "eligibility", "invalidInputError");
        bindTermsText(config);
        bindPrivacyText(config);
    }

    /**
     * Swaps the credit_terms_and_conditions placeholder in the legal text for the link label and
     * makes only that part clickable, hiding the view when the legal text is empty.
     */
    public final void bindTermsText(ConfigManager2 config) {
        FormStyle palette = config.getColorPalette();
        ContentItem fullText = config.getLabel("apply", "form", "applyTermsLegalText");
        ContentItem link = config.getLabel("apply", "form", "applyCreditTermsLinkText");
        String text = fullText.getText();

        if (TextUtils.isEmpty(text)) {
            termsTextView.setVisibility(View.GONE);
            return;
        }

        String linkValue = link.getText();
        // The offset is taken before replacement, which is valid because the text before the first
        // placeholder stays the same. For example, "Read credit_terms_and_conditions now" with the
        // link "Terms" gives offset 5 and endOffset 10, and "Terms" sits at 5..10 in "Read Terms
        // now".
        int offset = text.indexOf("credit_terms_and_conditions");
        int endOffset = offset + linkValue.length();

        String value = text.replaceAll("credit_terms_and_conditions", linkValue);

        termsTextView.setTextColor(palette.getTextColor());
        termsTextView.setText(value);

        int color = palette.getAccentColor();
        ConfigManager2.applyLinkRange(termsTextView, offset, endOffset, color, termsSpan);

        termsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike consentLinkSpan, this span does not call super, so the paint keeps its current color
     * instead of the default link color and gets no underline.
     */
    public final ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.openCreditTerms();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    /**
     * Fills the company name into the privacy text, swaps in both privacy link labels, and makes
     * only the first one clickable.
     */
    public void bindPrivacyText(ConfigManager2 config) {
        FormStyle palette = config.getColorPalette();
        ContentItem fullText = config.getLabel("apply", "interstitial", "legalBottom");
        ContentItem syncbLink = config.getLabel("apply", "interstitial", "syncbPrivacyLinkText");
        ContentItem clientLink = config.getLabel("apply", "interstitial", "clientPrivacyLinkText");

        String text = fullText.getText();

        if (TextUtils.isEmpty(text)) {
            privacyPolicyView.setVisibility(View.GONE);
            return;
        }

        // The company name goes in before the link offset is measured, so the offset already
        // counts its length. For example, "official_company_name: syncb_privacy_link_text" with
        // the name "Acme" and the link "Policy" gives offset 6 and endOffset 12.
        String companyValue = text.replace("official_company_name", config.getCompanyName());
        String syncbValue = syncbLink.getText();
        String clientValue = clientLink.getText();

        int offset = companyValue.indexOf("syncb_privacy_link_text");
        int endOffset = offset + syncbValue.length();

        // The client link label is also placed in the text, but only the range of the first link
        // gets privacyPolicySpan.
        String value = companyValue.replaceAll("syncb_privacy_link_text", syncbValue).replaceAll("client_privacy_link_text", clientValue);
        privacyPolicyView.setTextColor(palette.getTextColor());
        privacyPolicyView.setText(value);

        int color = palette.getAccentColor();
        ConfigManager2.applyLinkRange(privacyPolicyView, offset, endOffset, color, privacyPolicySpan);

        privacyPolicyView.setVisibility(View.VISIBLE);

    }

    public final ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.openPrivacyPolicy();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    public final void onToggleMaskClicked(View v) {
        toggleMask();
    }

    /**
     * Switches the field between masked and plain display while keeping the cursor position.
     */
    public final void toggleMask() {
        EditText edit =  ssnField.getEditText();
        if (edit == null) {
            return;
        }
        // The selection end is saved before the transformation changes and restored after it, so
        // the cursor stays where the user left it.
        int index = edit.getSelectionEnd();
        if (edit.getTransformationMethod() instanceof PasswordTransformationMethod) {
            edit.setTransformationMethod(null); // show password
        } else {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance()); // hide password
        }
        if (index >= 0) {
            edit.setSelection(index);
        }
    }

    public final void onContinueClicked(View v) {
        if (listener != null) {
            // Passes the raw field text on; validity is enforced only by the button being disabled
            // while the validator rejects the input.
            listener.onContinue(ssnField.getText().toString());
        }
        // The keyboard is hidden even when no listener is set.
        ViewAccessibility.hideKeyboardFor(v);
    }

    public final void onManualClicked(View v) {
        if (listener != null) {
            listener.fillManually();
        }
    }

    public void setListener(PayfoneEligibilityController listener) {
        this.listener = listener;
    }
}
