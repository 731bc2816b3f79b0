/*
 * Collects date of birth, income, an optional email and an optional associate id. It keeps the
 * continue button enabled only while the form passes validation and hands the filled ApplyFormData
 * to a PayfoneDetailsPresenter. The constructor inflates the layout and attaches watchers, while
 * bind(config) loads the pattern, regex string and error texts that the watchers' validation
 * reads, so bind has to run before fields get text. setData fills the fields from stored data,
 * converting the birth date from yyyyMMdd to MM/dd/yyyy, and collectData writes them back with the
 * reverse conversion.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class PayfoneDetailsView extends NestedScrollView {
    /**
     * Gets the collected data on continue; while it is null, the button does nothing.
     */
    public PayfoneDetailsPresenter listener;

    /**
     * Decides whether setData fills email and collectData reads it; set it through setShowEmail so
     * that the field's visibility, and with it validation, match.
     */
    public boolean showEmail;
    public SyfEditText dobField;
    public SyfEditText incomeField;
    public SyfEditText emailField;

    public ApplyFormData applicationData;

    public String dobError;
    public Pattern dobPattern;
    public SyfEditText associateIdField;
    public ProgressBar progressBar;
    public AppCompatButton continueButton;
    public TextView headerTitle;
    public TextView incomeDisclaimer;
    public String incomeError;
    /**
     * Stored as text and compiled on every validateIncome call; a null or malformed value ends in
     * the generic error there.
     */
    public String incomeRegex;
    public String genericError;

    /**
     * Storage and display date formats: 31 January 1990 is "19900131" in the first and
     * "01/31/1990" in the second; Locale.US keeps digits and order fixed.
     */
    public final SimpleDateFormat apiDateFormat;
    public final SimpleDateFormat displayDateFormat;

    {
        apiDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Gives collectData an object to fill even if setData is never called.
        applicationData = new ApplyFormData();
    }

    public PayfoneDetailsView(@NonNull Context context) {
        super(context);
        setUp();
    }

    public class FormTextWatcher extends BaseTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            continueButton.setEnabled(isFormValid());
        }
    }

    /**
     * Lets DateSlashFormatter handle the edit first, then recomputes the button state from the
     * updated text.
     */
    public class DobTextWatcher extends DateSlashFormatter {

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            continueButton.setEnabled(isFormValid());
        }
    }

    /**
     * The order matters: the layout must be inflated before bindViews finds the fields, and the
     * fields must be found before watchers are added to them.
     */
    public final void setUp() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        // attachToRoot true makes the inflated views children of this scroll view.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_payfone_details, this, true);

        bindViews();

        // fields

        emailField.addTextWatcher(new FormTextWatcher());
        incomeField.addTextWatcher(new FormTextWatcher());
        // The disclaimer shows only while income has focus; leaving the field validates it, so an
        // error appears at once.
        incomeField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                incomeDisclaimer.setVisibility(VISIBLE);
            } else {
                incomeDisclaimer.setVisibility(GONE);
                validateIncome();
            }
        });
        dobField.addTextWatcher(new DobTextWatcher());
        associateIdField.addTextWatcher(new FormTextWatcher());

        continueButton.setOnClickListener(this::onApplyClicked);
    }

    public final void bindViews() {
        progressBar = findViewById(R.id.applyProgressBar);
        headerTitle = findViewById(R.id.tvHeaderTitle);

        incomeDisclaimer = findViewById(R.id.tvIncomeDisclaimer);
        dobField = findViewById(R.id.etDob);
        emailField = findViewById(R.id.etEmailAddr);
        incomeField = findViewById(R.id.etIncome);
        associateIdField = findViewById(R.id.etAssociateId);
        continueButton = findViewById(R.id.btnContinue);
    }

    /**
     * Text that does not parse gives a null date, which is passed to the age check as is.
     */
    public final boolean isDobValid() {
        Date dob = parseDob(dobField);
        return DateHelper.isOlderThan18(dob);
    }

    /**
     * Empty text fails before the pattern is used, and bind must have compiled the pattern.
     */
    public final boolean matchesDobPattern() {
        String dobValue = dobField.getTextAsString();
        if (TextUtils.isEmpty(dobValue)) {
            return false;
        }
        return dobPattern.matcher(dobValue).matches();
    }

    /**
     * Sets or clears the field error as a side effect, and isFormValid calls it on every edit.
     * Dollar signs and commas are dropped first, so "$52,000" is tested as "52000".
     */
    public final boolean validateIncome() {
        CharSequence text = incomeField.getText();
        if (text == null || text.length() <= 0) {
            incomeField.setError(incomeError);
            return false;
        }
        try {
            String value = text.toString().replaceAll("[$,]", "");
            Pattern pattern = Pattern.compile(incomeRegex);
            if (pattern.matcher(value).matches()) {
                incomeField.setError(null);
                return true;
            }
            incomeField.setError(incomeError);
        } catch (Exception e) {
            incomeField.setError(genericError);
        }
        return false;
    }

    /**
     * Updates applicationData in place and returns that same object. Income goes to
     * setMemberNumber2, the associate id to setLastName2 and the birth date to setPhoneDigits.
     */
    public ApplyFormData collectData() {
        if (showEmail) {
            applicationData.setEmailAddress(emailField.getText().toString());
        }
        applicationData.setMemberNumber2(incomeField.getText().toString());
        applicationData.setLastName2(associateIdField.getText().toString());

        try {
            // Non-lenient parsing rejects dates such as "02/30/1990"; on any failure, the stored
            // date is left unchanged.
            displayDateFormat.setLenient(false);
            String rawDate = dobField.getText().toString();
            Date dob = displayDateFormat.parse(rawDate);
            String outputDate = apiDateFormat.format(dob);
            applicationData.setPhoneDigits(outputDate);
        } catch (Throwable err) {
            // no-op
        }

        return applicationData;
    }

    /**
     * Without a listener, the data is not collected either.
     */
    public final void onApplyClicked(View v) {
        if (listener != null) {
            collectData();
            listener.showDetails(applicationData);
        }
    }

    public void setListener(PayfoneDetailsPresenter c) {
        this.listener = c;
    }

    /**
     * config must be non-null. Loads texts, error messages and validation patterns, and a
     * malformed date-of-birth regex throws when compiled here. The birth-date focus listener is
     * set here rather than in setUp, so before bind, leaving that field does nothing.
     */
    public void bind(ConfigManager2 config) {
        FormStyle styles = config.getStyles();

        styles.applyBackground(this);
        styles.applyProgressStyle(progressBar);

        config.getContent("apply", "payfone", "details", "headerTitle").applyTo(headerTitle);

        this.genericError = config.getPluginConfig().getString("constants", "genericError");

        ContentItem dobPlaceholder = config.getContent("apply", "payfone", "details", "dobPlaceholder");
        dobPlaceholder.applyTo(dobField);

        dobField.setOnFocusChangeListener((v, hasFocus) -> {
            // Passing true shows the pattern error, which the watchers' silent checks leave
            // hidden.
            if (!hasFocus) validateDob(true);
        });

        dobError = config.getContent("apply", "payfone", "details", "dobError").getText();
        dobPattern = Pattern.compile(config.getPluginConfig().getString("validation", "dob", "regex"));

        ProfileFormView2.applyIncomeLimit(incomeField, config);
        incomeError = config.getContent("apply", "payfone", "details", "incomeError").getText();
        incomeRegex = config.getPluginConfig().getString("validation", "income", "regex");
        config.getContent("apply", "payfone", "details", "incomePlaceholder").applyTo(incomeField);

        ContentItem incomeVerbiage = config.getContent("apply", "payfone", "details", "incomeDisclaimer");
        incomeVerbiage.applyStyledTo(incomeDisclaimer);
        styles.applyBackgroundTint(incomeDisclaimer, "surface");

        ContentItem emailPlaceholder = config.getContent("apply", "payfone", "details", "emailPlaceholder");
        emailPlaceholder.applyTo(emailField);
        emailField.createRegexValidator("", config.getContent("apply", "payfone", "details", "emailError").getText(), config.getPluginConfig().getString("validation", "email", "regex"));

        // The flag defaults to false; when it is off, the associate id field is hidden, and
        // isFormValid skips hidden fields.
        if (config.getFeatures().isEnabled("applyFormAssociateIdField", false)) {
            config.getContent("apply", "payfone", "details", "associateId").applyTo(associateIdField);
            config.getPluginConfig().registerField("associateId", associateIdField);
            associateIdField.createRegexValidator("", config.getContent("apply", "payfone", "details", "associateIdError").getText(), config.getPluginConfig().getString("validation", "associateId", "regex"));
            associateIdField.setVisibility(VISIBLE);
        } else {
            associateIdField.setVisibility(GONE);
        }

        ContentItem continueButtonVerbiage = config.getContent("apply", "payfone", "details", "continueButton");
        continueButtonVerbiage.applyStyledTo(continueButton);
    }

    public void setData(ApplyFormData applicationData) {
        // A null argument is rejected before any field changes.
        if (applicationData == null) {
            throw new IllegalArgumentException();
        }
        // Keeps a new ApplyFormData built from the argument rather than the argument itself.
        this.applicationData = new ApplyFormData(applicationData);

        // Email is filled only when it is shown and payfoneFlag is set.
        if (showEmail && this.applicationData.payfoneFlag) {
            emailField.setText(this.applicationData.getEmailAddress());
        }
        incomeField.setText(this.applicationData.getMemberNumberValue());
        associateIdField.setText(this.applicationData.getLastName2());

        // Converts "19900131" to "01/31/1990"; a null or unparsable stored date leaves the birth
        // date field as it was.
        try {
            String rawDate = this.applicationData.getPhoneDigits();
            Date parsedDate = apiDateFormat.parse(rawDate);
            if (parsedDate != null) {
                String displayDate = displayDateFormat.format(parsedDate);
                dobField.setText(displayDate);
            }
        } catch (Throwable err) {
            // no-op
        }
    }

    /**
     * Checks run in order and stop at the first failure: birth date, income, email when visible,
     * then the associate id when visible. The validation calls here can set field errors while the
     * user types.
     */
    public boolean isFormValid() {
        if (!TextUtils.isEmpty(dobField.getText()) && validateDob(false)) {
            if (!TextUtils.isEmpty(incomeField.getText()) && validateIncome()) {
                if (this.emailField.getVisibility() == VISIBLE) {
                    if (TextUtils.isEmpty(this.emailField.getText()) || !this.emailField.isValid()) {
                        return false;
                    }
                }

                // The associate id is optional: an empty visible field passes, and only typed text
                // must be valid.
                return this.associateIdField.getVisibility() != VISIBLE
                        || TextUtils.isEmpty(this.associateIdField.getText())
                        || this.associateIdField.isValid();


            }
        }

        return false;
    }

    /**
     * showError only controls the pattern error; an age-check failure sets the generic error
     * either way, and a pass clears any error.
     */
    public final boolean validateDob(Boolean showError) {
        if (!matchesDobPattern()) {
            if (showError) {
                dobField.setError(dobError);
            }
            return false;
        }
        if (!isDobValid()) {
            dobField.setError(genericError);
            return false;
        }

        dobField.setError(null);
        return true;
    }

    /**
     * Returns null for empty or unparsable text; parsing is non-lenient, so impossible dates count
     * as unparsable.
     */
    public final Date parseDob(SyfEditText fieldDob) {
        Date parsedDate = null;
        try {
            displayDateFormat.setLenient(false);
            String rawDate = fieldDob.getText().toString();
            parsedDate = displayDateFormat.parse(rawDate);

        } catch (Throwable err) {

        }
        return parsedDate;
    }

    /**
     * Since isFormValid checks email only when it is visible, hiding the field also drops it from
     * validation.
     */
    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;

        if (showEmail) {
            emailField.setVisibility(VISIBLE);
        } else {
            emailField.setVisibility(GONE);
        }
    }
}
