/*
 * Builds a verification form with two modes: card CVV plus date of birth, or SSN last four plus
 * ZIP code. The constructor inflates the layout, looks up the views and attaches the key, text and
 * click listeners, and it starts with Submit disabled. applyConfig must then be called with texts
 * from loadStrings to bind labels, install validators and input lengths, and show the two fields
 * that belong to the chosen mode. After that, every text change re-runs isFormValid to enable or
 * disable Submit. Continue and Cancel are forwarded to the presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.edittext.DateFieldValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class VerificationView extends ConstraintLayout {

    /**
     * Receives the continue and cancel actions. The key listener checks it for null, but the click
     * handlers call it directly.
     */
    public final BaseVerificationPresenter2 listener;

    public TextView instructionsText;
    public SyfEditText cvvInput;
    public SyfEditText ssnInput;
    public SyfEditText dobInput;
    public SyfEditText zipInput;
    public AppCompatButton submitButton;
    public AppCompatButton cancelButton;

    /**
     * Chooses which pair of fields isFormValid checks and which pair applyConfig shows. It stays
     * false until applyConfig sets it.
     */
    public boolean isCvvMode;

    public VerificationView(Context context, BaseVerificationPresenter2 listener) {
        super(context);

        this.listener = listener;
        setupViews(context);
    }

    public final void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_verification2, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Side padding of 16 dp converted to pixels. Top and bottom padding stay at zero.
        int contentMargin = (int)WebViewHelper.dpToPx(16);
        setPadding(contentMargin, 0, contentMargin, 0);

        instructionsText = (TextView) findViewById(R.id.tvVerificationInstructions);
        zipInput = (SyfEditText) findViewById(R.id.zipCodeInput);
        ssnInput = (SyfEditText) findViewById(R.id.ssnInput);
        cvvInput = (SyfEditText) findViewById(R.id.cvvInput);
        dobInput = (SyfEditText) findViewById(R.id.dobInput);

        cancelButton = (AppCompatButton) findViewById(R.id.btnCancel);
        submitButton = (AppCompatButton) findViewById(R.id.btnSubmit);

        // Enter is handled only on the date-of-birth and ZIP fields, the second field of each
        // mode.
        dobInput.setOnKeyListener(keyListener);
        zipInput.setOnKeyListener(keyListener);

        // Submit remains disabled until a text watcher finds the form valid.
        submitButton.setEnabled(false);

        // All four fields share one watcher, so a change in any field, including a hidden one,
        // re-evaluates the button.
        cvvInput.addTextWatcher(textWatcher);
        dobInput.addTextWatcher(textWatcher);
        zipInput.addTextWatcher(textWatcher);
        ssnInput.addTextWatcher(textWatcher);

        cancelButton.setOnClickListener(this::onCancelClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);


        // The date-of-birth field also gets a watcher that lets DateSlashFormatter handle the edit
        // first, so this field is checked twice per change.
        dobInput.addTextWatcher(new ButtonStateWatcher());
        // This runs in the constructor before isCvvMode is set, so focus always goes to the SSN
        // field first. The keyboard toggle is posted to run afterwards.
        ViewAccessibility.focusAndShowKeyboard(ssnInput.getEditText());
    }

    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only to a key-up of Enter that was not canceled. Returning false in every
            // other case lets the event continue to the field's normal handling.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && listener != null && !event
                    .isCanceled()) {
                // If the form is invalid, the Enter key does nothing and the event is not
                // consumed.
                if (isFormValid()) {
                    ViewAccessibility.hideKeyboard();
                    listener.onContinueClicked();
                    return true;
                }
            }
            return false;
        }
    };

    public final void onCancelClicked(View view) {
        listener.onCancelClicked();
    }

    public final void onSubmitClicked(View view) {
        // The form is not checked again here. Submit is only clickable while the watchers keep it
        // enabled.
        listener.onContinueClicked();
    }

    public SyfEditText getCvvInput() {
        return cvvInput;
    }

    public SyfEditText getDobInput() {
        return dobInput;
    }

    public SyfEditText getSsnInput() {
        return ssnInput;
    }

    public SyfEditText getZipInput() {
        return zipInput;
    }

    public void applyConfig(ConfigManager2 cm, VerificationTexts verificationTexts, boolean isCvvMode) {

        // Set before any validator or visibility changes, because isFormValid, which the watchers
        // call, reads this flag.
        this.isCvvMode = isCvvMode;

        verificationTexts.cancelText.applySecondaryStyle(cancelButton);
        verificationTexts.continueText.applyOutlineStyle(submitButton);

        verificationTexts.cvvPlaceholder.bindEditText(cvvInput);
        verificationTexts.dobPlaceholder.bindEditText(dobInput);
        verificationTexts.ssnPlaceholder.bindEditText(ssnInput);
        verificationTexts.zipPlaceholder.bindEditText(zipInput);

        // Only the CVV and SSN fields get the style's tint color on their end icon.
        cvvInput.setEndIconTintList(ColorStateList.valueOf(cm.getStyles().getTintColor()));
        ssnInput.setEndIconTintList(ColorStateList.valueOf(cm.getStyles().getTintColor()));

        // Each regex comes from the business rules at validation, then the field key, then
        // "regex". Each validator is given that field's description and error text.
        cvvInput.createRegexValidator(verificationTexts.cvvDescription, verificationTexts.cvvError,
                cm.getBusinessRules().getString("validation", "cvv", "regex"));

        ssnInput.createRegexValidator(verificationTexts.ssnDescription, verificationTexts.ssnError,
                cm.getBusinessRules().getString("validation", "ssnLastFour", "regex"));

        // The date of birth uses DateFieldValidator instead of a plain regex validator. It
        // receives the placeholder's text as well as the dob regex.
        dobInput.setValidator(new DateFieldValidator(dobInput, verificationTexts.dobPlaceholder.getValue(), verificationTexts.dobError,
                cm.getBusinessRules().getString("validation", "dob", "regex")));

        zipInput.createRegexValidator(verificationTexts.zipDescription, verificationTexts.zipError,
                cm.getBusinessRules().getString("validation", "zipCode", "regex"));

        // The header reflects the mode: the CVV/DOB header in CVV mode, otherwise the SSN/ZIP
        // header.
        ContentItem header = this.isCvvMode ? verificationTexts.cvvHeader : verificationTexts.ssnHeader;
        header.bindText(instructionsText);

        // INVISIBLE hides a field but keeps its layout space. In CVV mode CVV and DOB show;
        // otherwise SSN and ZIP show.
        zipInput.setVisibility(this.isCvvMode ? View.INVISIBLE : View.VISIBLE);
        ssnInput.setVisibility(this.isCvvMode ? View.INVISIBLE : View.VISIBLE);
        cvvInput.setVisibility(this.isCvvMode ? View.VISIBLE : View.INVISIBLE);
        dobInput.setVisibility(!this.isCvvMode ? View.INVISIBLE : View.VISIBLE);

        // The maximum characters for all four fields are set whatever the mode, read from
        // validation, then the field key, then "maxCharacters".
        zipInput.setInputLength(cm.getBusinessRules().getInt("validation", "zipCode", "maxCharacters"));
        ssnInput.setInputLength(cm.getBusinessRules().getInt("validation", "ssnLastFour", "maxCharacters"));
        cvvInput.setInputLength(cm.getBusinessRules().getInt("validation", "cvv", "maxCharacters"));
        dobInput.setInputLength(cm.getBusinessRules().getInt("validation", "dob", "maxCharacters"));
    }

    /**
     * Only the two fields visible in the current mode count; the hidden pair is ignored.
     */
    public final boolean isFormValid() {
        if (isCvvMode) {
            return dobInput.isValid() && cvvInput.isValid();
        }
        else {
            return ssnInput.isValid() && zipInput.isValid();
        }
    }

    /**
     * Only afterTextChanged does any work: after each edit it sets Submit to enabled or disabled.
     */
    public TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            submitButton.setEnabled(isFormValid());
        }

    };

    public class ButtonStateWatcher extends DateSlashFormatter
    {
        @Override
        public void afterTextChanged(Editable s) {
            // Lets DateSlashFormatter handle the edit first, then re-evaluates the submit button.
            super.afterTextChanged(s);
            submitButton.setEnabled(isFormValid());
        }
    }

    /**
     * Reads every text the form needs from the "verification" section of the config. Buttons,
     * placeholders and headers stay as ContentItem, because views are bound to them later.
     * Descriptions and errors are read as plain strings with getValue(). CVV and date-of-birth
     * keys sit under "cvv", SSN and ZIP keys under "ssn".
     */
    public static VerificationView.VerificationTexts loadStrings(ConfigManager2 manager) {
        VerificationView.VerificationTexts contents = new VerificationView.VerificationTexts();
        contents.cancelText = manager.getContent("verification", "cancelButton");
        contents.continueText = manager.getContent("verification", "continueButton");

        contents.cvvPlaceholder = manager.getContent("verification", "cvv", "cvvPlaceholder");
        contents.dobPlaceholder = manager.getContent("verification", "cvv", "dobPlaceholder");
        contents.ssnPlaceholder = manager.getContent("verification", "ssn", "ssnPlaceholder");
        contents.zipPlaceholder = manager.getContent("verification", "ssn", "zipPlaceholder");

        contents.ssnHeader = manager.getContent("verification", "headerSSNZIP");
        contents.cvvHeader = manager.getContent("verification", "headerCVVDOB");

        contents.cvvDescription = manager.getContent("verification", "cvv", "cvvDescription").getValue();
        contents.ssnDescription = manager.getContent("verification", "ssn", "ssnDescription").getValue();
        contents.zipDescription = manager.getContent("verification", "ssn", "zipDescription").getValue();

        contents.cvvError = manager.getContent("verification", "cvv", "cvvError").getValue();
        contents.ssnError = manager.getContent("verification", "ssn", "ssnError").getValue();
        contents.dobError = manager.getContent("verification", "cvv", "dobError").getValue();
        contents.zipError = manager.getContent("verification", "ssn", "zipError").getValue();

        return contents;
    }

    /**
     * Holds the texts from loadStrings for applyConfig. Every field must be filled, because
     * applyConfig uses them all without null checks.
     */
    public static class VerificationTexts
    {
        public ContentItem cancelText;
        public ContentItem continueText;

        public ContentItem cvvPlaceholder;
        public ContentItem dobPlaceholder;
        public ContentItem ssnPlaceholder;
        public ContentItem zipPlaceholder;

        public ContentItem ssnHeader;
        public ContentItem cvvHeader;

        public String ssnDescription;
        public String cvvDescription;
        public String zipDescription;

        public String ssnError;
        public String cvvError;
        public String zipError;
        public String dobError;
    }
}
