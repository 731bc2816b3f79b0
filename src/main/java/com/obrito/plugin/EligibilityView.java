/*
 * Shows an eligibility form with a primary field plus either a zip code field or a date of birth
 * field, chosen by dobMode. bind applies an EligibilityStyle and config rules: styles, length
 * limits and regex validators, the progress step, click and key listeners, and finally the zip
 * layout. Enter in the zip or DOB field and the continue button both validate the primary field
 * and the active secondary field. If all pass and a listener is set, they report the values
 * through EligibilityListener.onSubmit. The account link flips dobMode and reports it; cancel
 * reports the alert message and whether the form is empty.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dynatrace.android.callback.Callback;
import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * View component for the eligibility form
 */
public class EligibilityView extends ConstraintLayout {

    /**
     * Responder for Eligibility actions
     */
    public interface EligibilityListener {
        /**
         * Submit action was taken
         * @param primaryValue given primary value
         * @param zipValue given zip code
         * @param dobValue given date of birth
         * @param dobMode whether the date of birth mode is active
         */
        void onSubmit(String primaryValue, String zipValue, String dobValue, boolean dobMode);

        /**
         * Mode Change action was taken
         * @param dobMode true if activating date of birth mode
         */
        void onModeChanged(boolean dobMode);

        /**
         * Cancel action was taken
         * @param warningMessage message to use if the user has entered any data
         * @param formEmpty whether all form fields are empty
         */
        void onCancel(String warningMessage, boolean formEmpty);

    }

    /**
     * May be null; the key listener, continue and cancel paths check it before calling it.
     */
    public EligibilityListener listener;

    /**
     * The DOB is parsed with the display format MM/dd/yyyy and rewritten in the compact format
     * yyyyMMdd, both in the US locale, so the result does not depend on the device locale.
     */
    public final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public SyfEditText primaryInput;
    public SyfEditText zipInput;
    public SyfEditText dobInput;
    public TextView headerText;
    public TextView labelText;
    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;
    public TextView accountLinkText;
    /**
     * Read from content during bind and passed unchanged to onCancel.
     */
    public String cancelAlertMessage;
    /**
     * Copied from the style in bind; applyDobLayout and applyZipLayout use it to decide whether
     * the account link is shown and clickable.
     */
    public boolean showAccountLink = false;
    /**
     * false means zip mode, which matches the zip layout bind applies at its end; only
     * onDobModeToggled changes it.
     */
    public boolean dobMode = false;
    public StepProgressGroup progressGroup;

    public EligibilityView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Holds the content styles and field settings that the flows fill in and that bind,
     * applyInputStyle and the two layout methods read. The primary field's validator uses
     * errorText, placeholder, pattern and maxLength; the zip validator uses hintMessage and
     * validationMessage; the DOB validator uses helperText and label.
     */
    public static class EligibilityStyle {
        public ContentItem headerStyle;
        public ContentItem primaryTextStyle;
        public ContentItem continueButtonStyle;
        public ContentItem cancelButtonStyle;
        public ContentItem zipTextStyle;
        public ContentItem dobTextStyle;
        public ContentItem dobLabelStyle;
        public ContentItem dobAccountLinkStyle;
        public ContentItem zipLabelStyle;
        public ContentItem zipAccountLinkStyle;
        public ContentItem additionalStyle;

        public String hintMessage;
        public String validationMessage;
        public boolean showAccountLink;

        public String helperText;
        public String label;
        public String pattern;
        public String errorText;
        public String placeholder;
        public int maxLength;

        public ContentItem getHeaderStyle() {
            return headerStyle;
        }

        public void setHeaderStyle(ContentItem headerStyle) {
            this.headerStyle = headerStyle;
        }

        public ContentItem getPrimaryTextStyle() {
            return primaryTextStyle;
        }

        public void setPrimaryTextStyle(ContentItem primaryTextStyle) {
            this.primaryTextStyle = primaryTextStyle;
        }

        public ContentItem getContinueButtonStyle() {
            return continueButtonStyle;
        }

        public void setContinueButtonStyle(ContentItem continueButtonStyle) {
            this.continueButtonStyle = continueButtonStyle;
        }

        public ContentItem getCancelButtonStyle() {
            return cancelButtonStyle;
        }

        public void setCancelButtonStyle(ContentItem cancelButtonStyle) {
            this.cancelButtonStyle = cancelButtonStyle;
        }

        public ContentItem getZipTextStyle() {
            return zipTextStyle;
        }

        public void setZipTextStyle(ContentItem zipTextStyle) {
            this.zipTextStyle = zipTextStyle;
        }

        public ContentItem getDobTextStyle() {
            return dobTextStyle;
        }

        public void setDobTextStyle(ContentItem dobTextStyle) {
            this.dobTextStyle = dobTextStyle;
        }

        public ContentItem getDobLabelStyle() {
            return dobLabelStyle;
        }

        public void setDobLabelStyle(ContentItem dobLabelStyle) {
            this.dobLabelStyle = dobLabelStyle;
        }

        public ContentItem getDobAccountLinkStyle() {
            return dobAccountLinkStyle;
        }

        public void setDobAccountLinkStyle(ContentItem dobAccountLinkStyle) {
            this.dobAccountLinkStyle = dobAccountLinkStyle;
        }

        public ContentItem getZipLabelStyle() {
            return zipLabelStyle;
        }

        public void setZipLabelStyle(ContentItem zipLabelStyle) {
            this.zipLabelStyle = zipLabelStyle;
        }

        public ContentItem getZipAccountLinkStyle() {
            return zipAccountLinkStyle;
        }

        public void setZipAccountLinkStyle(ContentItem zipAccountLinkStyle) {
            this.zipAccountLinkStyle = zipAccountLinkStyle;
        }

        public ContentItem getAdditionalStyle() {
            return additionalStyle;
        }

        // The names the flows use for the styles above.

        public void setAccountLinkStyle(ContentItem style) {
            // Stored as the DOB account link style, which applyDobLayout applies to the link.
            setDobAccountLinkStyle(style);
        }

        public void setZipErrorStyle(ContentItem style) {
            // Stored as the zip account link style, which applyZipLayout applies to the link.
            setZipAccountLinkStyle(style);
        }

        public void setPrimaryHintStyle(ContentItem style) {
            // Stored as the zip text style, which bind applies to the zip input.
            setZipTextStyle(style);
        }

        public void setZipHintStyle(ContentItem style) {
            // Stored as the DOB text style, which bind applies to the DOB input.
            setDobTextStyle(style);
        }

        public void setDobHintStyle(ContentItem style) {
            // Stored as the DOB label style, which applyDobLayout applies to the label.
            setDobLabelStyle(style);
        }

        public void setDobErrorStyle(ContentItem style) {
            // Stored as the zip label style, which applyZipLayout applies to the label.
            setZipLabelStyle(style);
        }

        public void setAdditionalStyle(ContentItem additionalStyle) {
            this.additionalStyle = additionalStyle;
        }

        public String getHelperText() {
            return helperText;
        }

        public void setHelperText(String helperText) {
            this.helperText = helperText;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isShowAccountLink() {
            return showAccountLink;
        }

        public void setShowAccountLink(boolean showAccountLink) {
            this.showAccountLink = showAccountLink;
        }

        public void setErrorText(String errorText) {
            this.errorText = errorText;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public int getMaxLength() {
            // Used by applyInputStyle for the primary field only; the zip and DOB lengths come
            // from business rules.
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        public String getErrorText() {
            return errorText;
        }

        public String getValidationMessage() {
            return validationMessage;
        }

        public void setValidationMessage(String validationMessage) {
            this.validationMessage = validationMessage;
        }

        public String getHintMessage() {
            return hintMessage;
        }

        public void setHintMessage(String hintMessage) {
            this.hintMessage = hintMessage;
        }
    }

    /**
     * Sets up and applies all styles for the view
     * @param config Configuration Manager with style information attached
     * @param style EligibilityStyle object expected to provide styles for this view
     * @param analyticsBodyTemplates list handed to the step progress group
     */
    public void bind(ConfigManager2 config, EligibilityStyle style, List analyticsBodyTemplates) {
        // Each of these six styles must be set, since a method is called on each of them.
        style.getHeaderStyle().applyTo(headerText);
        style.getPrimaryTextStyle().applyTo(primaryInput);
        style.getContinueButtonStyle().applyAsPrimary(continueButton);
        style.getCancelButtonStyle().applyAsSecondary(cancelButton);
        style.getZipTextStyle().applyTo(zipInput);
        style.getDobTextStyle().applyTo(dobInput);

        // Must be read before the applyZipLayout call at the end of this method, which depends on
        // it.
        showAccountLink = style.isShowAccountLink();

        // The progress group is bound at step index 0 with the given templates.
        progressGroup.bind(config, analyticsBodyTemplates, 0);
        applyInputStyle(primaryInput, style);
        primaryInput.setEndIconVisible(true);
        primaryInput.setEndIconTintList(ColorStateList.valueOf(config.getStyles().getPrimaryColor()));

        // Only the zip and DOB inputs get the Enter key listener; the primary field does not.
        zipInput.setOnKeyListener(keyListener);
        // The zip and DOB max lengths come from business rules, unlike the primary field's, which
        // comes from the style.
        zipInput.setInputLength(config.getBusinessRules().getInt("validation","zipCode","maxCharacters"));
        dobInput.setOnKeyListener(keyListener);
        dobInput.setInputLength(config.getBusinessRules().getInt("validation","dob","maxCharacters"));

        primaryInput.setHelperTextColor(ColorStateList.valueOf(Color.GRAY));
        zipInput.setHelperTextColor(ColorStateList.valueOf(Color.GRAY));

        zipInput.createRegexValidator(style.getHintMessage(), style.getValidationMessage(),
                config.getBusinessRules().getString("validation", "zipCode","regex"));

        // The DOB validator takes the style's helperText and label, and its regex comes from
        // business rules.
        dobInput.createRegexValidator(style.getHelperText(), style.getLabel(),
                config.getBusinessRules().getString("validation", "dob", "regex"));

        // getFormattedDob parses this field's text as MM/dd/yyyy, so the text must carry slashes
        // in that form to parse.
        DateSlashFormatter formatter = new DateSlashFormatter();
        dobInput.addTextWatcher(formatter);

        // The click listener fields are already set at this point, because field initializers run
        // before the constructor body and bind runs after construction.
        cancelButton.setOnClickListener(cancelClickListener);
        continueButton.setOnClickListener(continueClickListener);
        cancelAlertMessage = config.getContent("userRegistration", "verification", "cancelAlertMessage").getValue();

        // Starts in the zip layout, matching dobMode's initial false.
        applyZipLayout(style);
    }

    /**
     * Acts only on a completed, uncanceled Enter release while a listener is set. It returns true
     * only when it submitted, so other keys and failed validation pass through unconsumed.
     */
    public final OnKeyListener keyListener =
            (v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_ENTER
                        && listener != null
                        && !event.isCanceled()) {
                    validateFields();
                    if (isValid()) {
                        submit();
                        return true;
                    }
                }
                return false;
            };

    /**
     * Must run before the other methods, since it looks up every child view; the constructor calls
     * it. The layout params make the form fill its parent.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_eligibility_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressGroup = findViewById(R.id.stepProgressGroup);
        primaryInput = findViewById(R.id.primaryInputLayout);
        zipInput = findViewById(R.id.zipcodeInputLayout);
        dobInput = findViewById(R.id.dobInputLayout);
        headerText = findViewById(R.id.headerText);
        labelText = findViewById(R.id.labelText);
        accountLinkText = findViewById(R.id.accountLink);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
    }

    /**
     * Checks all three fields, including the one hidden by the current mode.
     */
    public final boolean isFormEmpty() {
        return TextUtils.isEmpty(primaryInput.getTextAsString())
                && TextUtils.isEmpty(zipInput.getTextAsString())
                && TextUtils.isEmpty(dobInput.getTextAsString());
    }

    /**
     * Callers must make sure listener is set, and both the key and continue paths check it. The
     * DOB value passed is the compact form from getFormattedDob, or "" if the text does not parse.
     */
    public void submit() {
        listener.onSubmit(getPrimaryFieldText(), getZipCode(), getFormattedDob(), dobMode);
    }

    /**
     * Besides the primary field, only the field that belongs to the current mode is validated;
     * isValid combines the same fields.
     */
    public final void validateFields() {
        primaryInput.getValidator().validate();
        if (dobMode) {
            dobInput.getValidator().validate();
        } else {
            zipInput.getValidator().validate();
        }
    }

    /**
     * Strips the slashes, so "07/04/1990" becomes "07041990"; unlike getFormattedDob, it keeps
     * month-day-year order and does no date check.
     */
    public String getDob() {
        return dobInput.getText().toString().replace("/", "");
    }

    public String getFormattedDob() {
        String dob = dobInput.getText().toString();
        String formattedDate = "";
        try {
            // Non-lenient, so out-of-range dates such as "13/40/1990" fail instead of rolling
            // over. Example: "07/04/1990" gives "19900704", while unparsable text leaves the
            // result "".
            displayDateFormat.setLenient(false);
            Date date = displayDateFormat.parse(dob);
            formattedDate = compactDateFormat.format(date);
        } catch (ParseException ignored) {
        }
        return formattedDate;
    }

    public String getPrimaryFieldText() {
        return primaryInput.getTextAsString();
    }

    public String getZipCode() {
        return zipInput.getText().toString();
    }

    // Set Methods ----------------------------------------------------------------------
    public void setAcctNumEditText(String value) {
        primaryInput.setText(value);
    }

    public void setPrimaryDataInputType(int type) {
        primaryInput.getEditText().setInputType(type);
    }

    public void setZipEditText(String value) {
        zipInput.setText(value);
    }

    // Public methods------------------------------------------------------------------------

    public void applyDobLayout(EligibilityStyle style) {
        // Shows the DOB field and hides the zip field. When showAccountLink is set, the link is
        // shown and toggles dobMode on click.
        style.getDobLabelStyle().applyAsLabel(labelText);
        if (showAccountLink) {
            accountLinkText.setVisibility(View.VISIBLE);
            style.getDobAccountLinkStyle().applyAsSecondary(accountLinkText);
            accountLinkText.setOnClickListener(accountLinkClickListener);
        } else {
            accountLinkText.setVisibility(View.GONE);
        }
        dobInput.setVisibility(View.VISIBLE);
        zipInput.setVisibility(View.GONE);
    }

    public void applyZipLayout(EligibilityStyle style) {
        // The zip-mode counterpart of applyDobLayout; bind calls it last.
        style.getZipLabelStyle().applyAsLabel(labelText);
        if (showAccountLink) {
            accountLinkText.setVisibility(View.VISIBLE);
            style.getZipAccountLinkStyle().applyAsSecondary(accountLinkText);
            accountLinkText.setOnClickListener(accountLinkClickListener);
        } else {
            accountLinkText.setVisibility(View.GONE);
        }
        zipInput.setVisibility(View.VISIBLE);
        dobInput.setVisibility(View.GONE);
    }

    public void applyInputStyle(SyfEditText input, EligibilityStyle style) {
        // The primary input's length and validator come from the style, not from business rules.
        input.setInputLength(style.getMaxLength());
        input.createRegexValidator(style.getErrorText(), style.getPlaceholder(), style.getPattern());
    }

    public void setListener(EligibilityListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        boolean isValid = primaryInput.isValid();
        if (dobMode) {
            // &= evaluates this check even when the primary field already failed.
            isValid &= dobInput.isValid();
        } else {
            isValid &= zipInput.isValid();
        }
        return isValid;
    }

    //OnClick handlers------------------------------------------------------

    public final void onCancelClicked(View v) {
        if (listener != null) {
            // Without a listener, cancel does nothing.
            listener.onCancel(cancelAlertMessage, isFormEmpty());
        }
    }

    public final OnClickListener cancelClickListener = v -> {
        // The Callback enter/exit pair brackets the handler, and finally makes exit run even if
        // the handler throws; the continue and account link listeners are wrapped the same way.
        Callback.onClick_enter(v);
        try {
            onCancelClicked(v);
        } finally {
            Callback.onClick_exit();
        }
    };

    public final void onContinueClicked(View v) {
        // Validation runs before the listener check, so it happens even when nothing is submitted.
        validateFields();
        if (listener != null && isValid()) {
            submit();
        }
    }

    public final OnClickListener continueClickListener = v -> {
        Callback.onClick_enter(v);
        try {
            onContinueClicked(v);
        } finally {
            Callback.onClick_exit();
        }
    };

    public final void onDobModeToggled(View v) {
        // Flips the mode and reports it; the visible field is not switched here, since neither
        // layout method is called.
        dobMode = !dobMode;
        listener.onModeChanged(dobMode);
    }

    public final OnClickListener accountLinkClickListener = v -> {
        Callback.onClick_enter(v);
        try {
            onDobModeToggled(v);
        } finally {
            Callback.onClick_exit();
        }
    };

}
