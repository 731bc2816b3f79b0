/*
 * Builds the create-profile step of registration: username, password, re-entered password and
 * email fields, a consent line with a tappable link, a card banner, and cancel and register
 * buttons. The constructor inflates the layout and wires the buttons. bindContent then fills every
 * text, style, length limit and validator from the ConfigManager2, and attaches one shared watcher
 * that enables the register button only while all four fields validate. User actions go to the
 * RegistrationPresenter set through setListener, and each handler skips the call while it is null.
 * getFormData and fillForm move field values out of and into the nested ProfileFormData holder.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.EditTextValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class ProfileFormView extends ConstraintLayout {
    public StepProgressGroup  progressGroup;
    public TextView           header;
    public TextView           headerLabel;
    public ImageView          cardImage;
    public AppCompatButton    cancelButton;
    public AppCompatButton    registerButton;
    public TextView           consentText;
    public SyfEditText        usernameInput;
    public SyfEditText        passwordInput;
    public SyfEditText        rePasswordInput;
    public SyfEditText        emailInput;
    public TextView           productName;
    public TextView           productLast4;

    /**
     * Receives cancel, register and consent events. It is null until setListener is called, and
     * each handler checks it before use.
     */
    public RegistrationPresenter listener;
    /**
     * Set by bindContent from the configured styles and read by showBanner. It stays 0, a fully
     * transparent color, if showBanner runs before bindContent.
     */
    public int                   cardBackgroundColor;

    /**
     * bindContent attaches this one watcher to all four inputs. Each edit re-runs isFormValid, so
     * the register button is enabled exactly while every field passes.
     */
    public final TextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            registerButton.setEnabled(isFormValid());
        }
    };

    /**
     * bindConsentText puts this span over the link phrase. A tap forwards to the presenter when
     * one is set, and updateDrawState draws the link without an underline.
     */
    public final ClickableSpan consentLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.onConsentClicked();
            }
        }

        @Override
        public void updateDrawState(TextPaint tentPaint) {
            tentPaint.setUnderlineText(false);
        }
    };

    public ProfileFormView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflating with attachToRoot true makes the layout's children part of this view, so the
     * findViewById calls below resolve. Those lookups must come before bindClickListeners, which
     * dereferences both buttons.
     */
    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_registration_create_profile, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressGroup   = findViewById(R.id.stepProgressGroup);
        header          = findViewById(R.id.header);
        headerLabel     = findViewById(R.id.headerLabel);
        cardImage       = findViewById(R.id.cardImage);
        productName     = findViewById(R.id.productName);
        productLast4    = findViewById(R.id.productLast4);
        usernameInput   = findViewById(R.id.useridInputLayout);
        passwordInput   = findViewById(R.id.passwordInputLayout);
        rePasswordInput = findViewById(R.id.rePasswordInputLayout);
        emailInput      = findViewById(R.id.emailInputLayout);
        consentText     = findViewById(R.id.consentToEComm);
        cancelButton    = findViewById(R.id.cancelButton);
        registerButton  = findViewById(R.id.registerButton);

        bindClickListeners();
    }

    /**
     * Wires both buttons to their handlers. It also gives the password field its own watcher,
     * which re-shows the re-entered field's validation when the first password changes after the
     * second one was typed.
     */
    public final void bindClickListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        registerButton.setOnClickListener(this::onRegisterClicked);

        final BaseTextWatcher passwordTextWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while either field is empty, so no mismatch message appears before the
                // user has typed into both fields.
                if(!(TextUtils.isEmpty(s) || TextUtils.isEmpty(rePasswordInput.getText()))) {
                    rePasswordInput.getValidator().showValidation();
                }
            }
        };
        passwordInput.addTextWatcher(passwordTextWatcher);
    }

    /**
     * Checks the fields left to right and stops at the first one whose isValid is false.
     */
    public final boolean isFormValid() {
        return usernameInput.isValid()
                && passwordInput.isValid()
                && rePasswordInput.isValid()
                && emailInput.isValid();
    }

    /**
     * Must run before the user edits, because the validators, length limits and enabling watcher
     * are all set up here. A null step list hides the progress bar instead of binding it.
     */
    public void bindContent(ConfigManager2 cm, List steps) {
        if(steps != null) {
            progressGroup.bindSteps(cm, steps, 2);
        } else {
            progressGroup.setVisibility(GONE);
        }

        cm.getContent("userRegistration", "profile", "title")
                .applyDefaultStyle(header);
        cm.getContent("userRegistration", "profile", "subTitle")
                .applyDefaultStyle(headerLabel);

        cm.getContent("userRegistration", "profile", "usernamePlaceholder")
                .bindEditText(usernameInput);

        cm.getContent("userRegistration", "profile", "passwordPlaceholder")
                .bindEditText(passwordInput);

        cm.getContent("userRegistration", "profile", "passwordReenterPlaceholder")
                .bindEditText(rePasswordInput);

        cm.getContent("userRegistration", "profile", "emailPlaceholder")
                .bindEditText(emailInput);

        cm.getContent("userRegistration", "profile", "cancelButton")
                .applySecondaryStyle(cancelButton);

        cm.getContent("userRegistration", "profile", "continueButton")
                .applyOutlineStyle(registerButton);

        cm.getStyles().applyTextStyle(productName);
        cm.getStyles().applyTextStyle(productLast4);

        cardBackgroundColor = cm.getStyles().getBackgroundColor();

        // Each maximum length comes from the business rules under validation, then the field name,
        // then maxCharacters. The password limit further down is applied to both password fields.
        int maxLen = cm.getBusinessRules().getInt("validation", "username", "maxCharacters");
        usernameInput.setInputLength(maxLen);

        maxLen = cm.getBusinessRules().getInt("validation", "email", "maxCharacters");
        emailInput.setInputLength(maxLen);

        usernameInput.createRegexValidator(
                cm.getContent("userRegistration", "profile", "usernameDescription").getValue(),
                cm.getContent("userRegistration", "profile", "usernameError").getValue(),
                cm.getBusinessRules().getString("validation", "username", "regex"));

        passwordInput.createRegexValidator(
                cm.getContent("userRegistration", "profile", "passwordDescription").getValue(),
                cm.getContent("userRegistration", "profile", "passwordError").getValue(),
                cm.getBusinessRules().getString("validation", "password", "regex"));

        // The re-entered password gets no regex. Its validator only compares it with passwordInput
        // and shows the configured mismatch message.
        EditTextValidator validator = rePasswordInput.createValidator();
        validator.setErrorMessage(
                cm.getContent("userRegistration", "profile", "passwordReenterError").getValue());
        validator.setMatchField(passwordInput);

        emailInput.createRegexValidator(
                cm.getContent("userRegistration", "profile", "emailDescription").getValue(),
                cm.getContent("userRegistration", "profile", "emailError").getValue(),
                cm.getBusinessRules().getString("validation", "email", "regex"));

        maxLen = cm.getBusinessRules().getInt("validation", "password", "maxCharacters");
        passwordInput.setInputLength(maxLen);
        rePasswordInput.setInputLength(maxLen);

        // The watcher is attached only after the lengths and validators are set. passwordInput
        // ends up with this watcher plus the one from bindClickListeners.
        usernameInput.addTextWatcher(textWatcher);
        passwordInput.addTextWatcher(textWatcher);
        rePasswordInput.addTextWatcher(textWatcher);
        emailInput.addTextWatcher(textWatcher);

        bindConsentText(cm);
    }

    /**
     * Applies the configured consent text and marks the link phrase with consentLinkSpan in the
     * configured link color. It then sets a content description that announces the phrase as a
     * link.
     */
    public void bindConsentText(ConfigManager2 cm) {
        // hardcoded for consent link
        final int linkStart   = 31;
        final int linkEnd     = 67;

        ContentItem consentLabel = cm.getContent("userRegistration", "profile", "consent");
        // The text is lowercased only for searching and for the description. The visible text
        // comes from consentLabel, so its casing is kept.
        String strConsent = consentLabel.getValue().toLowerCase();

        // hardcoded for consent link
        int i = strConsent.indexOf("consent to electronic communications");
        // linkEnd minus linkStart is 36, the length of the searched phrase, so j is the phrase's
        // end. For example, a phrase found at index 10 gives the span 10 to 46.
        int j = i + (linkEnd - linkStart);

        consentLabel.applyDefaultStyle(consentText);
        ConfigManager2.applySpan(consentText, i, j, cm.getStyles().getLinkColor(), consentLinkSpan);
        // replaceFirst changes only the first occurrence, appending the word link for
        // accessibility services.
        String strDescription = strConsent.replaceFirst("consent to electronic communications",
                "consent to electronic communications link");
        consentText.setContentDescription(strDescription);
    }

    /**
     * Records the cancel action before asking the presenter to confirm. With no presenter, the tap
     * does nothing.
     */
    public final void onCancelClicked(View v) {
        if(listener != null) {
            listener.trackManualSubmit("cancel");
            listener.showCancelDialog();
        }
    }

    /**
     * Re-checks isFormValid rather than trusting the button state, and tracks the action before
     * submitting.
     */
    public final void onRegisterClicked(View v) {
        if(listener != null && isFormValid()) {
            listener.trackManualSubmit("continue");
            listener.submitProfile();
        }
    }

    public void setListener(RegistrationPresenter listener) {
        this.listener = listener;
    }

    /**
     * Username and password are read through SyfEditText.getText, and the other two fields through
     * their inner edit text.
     */
    public ProfileFormData getFormData() {
        ProfileFormData formData = new ProfileFormData();

        formData.setUsername(usernameInput.getText().toString());
        formData.setPassword(passwordInput.getText().toString());
        formData.setRePassword(rePasswordInput.getEditText().getText().toString());
        formData.setEmail(emailInput.getEditText().getText().toString());
        return formData;
    }

    /**
     * A null holder leaves the form unchanged. Otherwise all four fields are overwritten from it.
     */
    public void fillForm(ProfileFormData formData) {
        if(formData == null) { return; }
        usernameInput.setText(formData.getUsername());
        passwordInput.setText(formData.getPassword());
        rePasswordInput.getEditText().setText(formData.getRePassword());
        emailInput.getEditText().setText(formData.getEmail());
    }

    /** The applicant's email from the prefill data, when there is one. */
    public void setPreFill(ApplyPreFillData preFill) {
        if (preFill != null && !TextUtils.isEmpty(preFill.getEmailAddress())) {
            emailInput.setText(preFill.getEmailAddress());
        }
    }

    /**
     * Reads cardBackgroundColor, so it expects bindContent to have run first. The image view is
     * shown even when the banner is null or has no URL; then nothing is loaded into it.
     */
    public void showBanner(SypiBanner banner) {
        cardImage.setVisibility(VISIBLE);
        findViewById(R.id.cardImageLayout).setBackgroundColor(cardBackgroundColor);

        if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
            ImageLoader.loadImageWithPlaceholder(banner.getImageUrl(), cardImage, R.drawable.sypi_ic_loading_card);
        }
    }

    /**
     * Empty or null text leaves the product name view untouched.
     */
    public void showProductName(String productNameTxt) {
        setTextIfNotEmpty(productName, productNameTxt);
    }

    /**
     * The field is disabled, dimmed to half opacity and cleared of errors whatever locked is.
     * locked only switches the helper text color from black to 0xffcccccc.
     */
    public void setEmailLocked(String email, boolean locked) {
        emailInput.setText(email);
        emailInput.setEnabled(false);
        emailInput.setAlpha(0.5f);
        emailInput.setError(null);
        int color = Color.BLACK;

        if(locked) {
            color = 0xffcccccc;
        }
        emailInput.setHelperTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Both the visibility change and the text are skipped for empty input, so a hidden view stays
     * hidden.
     */
    public final void setTextIfNotEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) { return; }
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    /**
     * Plain holder passed between getFormData and fillForm. Its fields are public and also
     * reachable through the accessors.
     */
    public static class ProfileFormData {
        public String username;
        public String password;
        public String rePassword;
        public String email;

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getRePassword() {
            return rePassword;
        }

        public String getUsername() {
            return username;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRePassword(String rePassword) {
            this.rePassword = rePassword;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
