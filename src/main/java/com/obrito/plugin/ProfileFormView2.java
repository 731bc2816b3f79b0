/*
 * Builds an Android form that scrolls, collects name, address, contact and additional details, and
 * turns them into an ApplyFormData object. The constructor inflates the layout and finds the
 * views. bindData styles the sections from ConfigManager2 content and attaches validators,
 * formatters and text watchers. populate fills the fields from a copy kept in preFillData. Watched
 * edits re-run isFormValid, which enables or disables the call-to-action button, and taps, Enter
 * keys, link spans and checkbox toggles go to the ApplyProfilePage listener. buildPreFillData
 * writes the field values back into preFillData and returns a new copy, so populate must run
 * before it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.edittext.RegexValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;
import com.obrito.plugin.widget.edittext.TextFieldValidator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View fields stay null until bindViews runs from the constructor, and the fields have no
 * validators or watchers until bindData runs.
 */
public class ProfileFormView2 extends NestedScrollView {

    /**
     * Matches one non-digit character; populate uses it to strip formatting from phone and tax
     * values before setting them, e.g. "(123)456-7890" becomes "1234567890".
     */
    public final Pattern nonDigitPattern = Pattern.compile("[^\\d]");
    /**
     * Format for dates of birth on the data object: 15 January 2000 is "20000115". populate parses
     * with it and buildPreFillData formats with it.
     */
    public final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Format for dates of birth in the field: "01/15/2000". parseDob makes it non-lenient before
     * each parse.
     */
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Shown by setZipCode for an invalid value; bindData replaces this default with the
     * genericError constant from business rules.
     */
    public String invalidFieldMessage = "Invalid field";
    /**
     * One instance is added to most fields, so a change in any of them re-checks the whole form
     * and enables the button only when every section is valid.
     */
    public final TextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            // Runs after the superclass handling, so the check sees the text as it stands after
            // the edit.
            callToActionButton.setEnabled(isFormValid());
        }
    };

    // Text Links
    public final ClickableSpan creditTermsSpan = new ClickableSpan() {
        // Taps are dropped when no listener has been set yet.
        @Override
        public void onClick(@NonNull View widget) {
            if(formListener != null) {
                formListener.onCreditTermsClick();
            }
        }

        // super is not called, so this method only turns off the underline and sets no colour on
        // the paint.
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };
    /**
     * Same pattern as creditTermsSpan, but forwards to onTermsClick; bindUsageAgreement attaches
     * it.
     */
    public final ClickableSpan usageAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if(formListener != null) {
                formListener.onTermsClick();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };
    /**
     * Same pattern again, forwarding to onPrivacyClick; bindPrivacyText attaches it over the
     * privacy link text.
     */
    public final ClickableSpan privacyLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if(formListener != null) {
                formListener.onPrivacyClick();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    // Form data
    public ApplyFormData preFillData;

    // Views
    public ProgressBar applyProgressBar;
    public ProgressBar profileLoadingBar;
    public View memberGroup;
    public TextView memberNumberTitle;
    public SyfEditText memberNumberField;

    public View profileGroup;
    public TextView termsText;
    public TextView titleText;

    public View nameGroup;
    public TextView nameTitle;
    public TextView nameLabel;
    public SyfEditText firstNameField;
    public SyfEditText lastNameField;

    public View addressGroup;
    public TextView addressTitle;
    public TextView addressLabel;
    public SyfEditText address1Field;
    public SyfEditText address2Field;
    public SyfEditText cityField;
    /**
     * Holds the state choice instead of a SyfEditText. populate sets it through setStateValue,
     * buildPreFillData reads it through getState, and applyFieldRule masks or locks it.
     */
    public StateAdapterLayout stateAdapterLayout;
    public TextView zipCodeHint;
    public SyfEditText zipField;

    public View contactGroup;
    public TextView contactTitle;
    public TextView contactLabel;
    public SyfEditText phoneField;
    /**
     * When checked, the mobile disclaimer is shown; it is unchecked when deaf-phone mode starts.
     */
    public AppCompatCheckBox mobilePhoneCheckBox;
    /**
     * When checked, the phone field is disabled and left out of isContactValid, and
     * buildPreFillData sends a fixed literal digit string instead of the phone text.
     */
    public AppCompatCheckBox deafPhoneCheckBox;
    public TextView deafPhoneDisclaimer;
    public TextView mobilePhoneDisclaimer;
    public View adaNoticeGroup;
    public SyfEditText emailField;
    public SyfEditText confirmEmailField;

    public View additionalInfoGroup;
    public TextView additionalInfoTitle;
    public TextView additionalInfoLabel;
    public SyfEditText ssnField;
    public SyfEditText dobField;
    public SyfEditText incomeField;
    public TextView incomeDisclaimer;
    /**
     * Shown or hidden by the applyFormAssociateIdField feature flag in bindSensitiveFields, but
     * always part of isAdditionalInfoValid.
     */
    public SyfEditText associateIdField;

    /**
     * Enabled only while isFormValid is true; watchers, populate and the deaf-phone toggles update
     * it.
     */
    public AppCompatButton callToActionButton;
    public TextView privacyText;
    public TextView usageAgreementText;

    // Interface
    public ApplyProfilePage formListener;

    /**
     * Only inflates and finds views; content, validators and data come later through bindData,
     * bindMemberNumber and populate.
     */
    public ProfileFormView2(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Each field gets its validator before the shared textWatcher is added, so the first watched
     * edit already checks against the configured rules.
     */
    public final void bindForm(@NonNull ConfigManager2 content) {

        bindEditText(address1Field, content, content.getContent("apply", "form", "address1Placeholder"));
        address1Field.addTextWatcher(textWatcher);

        bindValidatedEditText(address2Field, content, content.getContent("apply", "form", "address2Placeholder"));
        address2Field.addTextWatcher(textWatcher);

        bindEditText(cityField, content, content.getContent("apply", "form", "cityPlaceholder"));
        cityField.addTextWatcher(textWatcher);

        bindEditText(zipField, content, content.getContent("apply", "form", "zipCodePlaceholder"));
        zipField.addTextWatcher(textWatcher);

        // The phone validator is created later, in bindContact; this call only adds the formatting
        // and validity watchers and the 13-character limit.
        attachPhoneFormatter();

        bindEditText(emailField, content, content.getContent("apply", "form", "emailPlaceholder"));
        // The email and confirm-email validators point at each other, both with
        // setIgnoreCase(true), so an edit to either field is checked against the other.
        emailField.getValidator().setTarget(confirmEmailField).setIgnoreCase(true);
        emailField.addTextWatcher(textWatcher);

        bindEditText(confirmEmailField, content, content.getContent("apply", "form", "confirmEmailPlaceholder"));
        confirmEmailField.getValidator().setMatchField(emailField).setIgnoreCase(true);
        confirmEmailField.addTextWatcher(textWatcher);
        int textLimit = content.getBusinessRules().getInt("validation", "email", "maxCharacters");
        // A limit of zero or less from business rules leaves both email fields at their existing
        // input length.
        if (textLimit > 0) {
            emailField.setInputLength(textLimit);
            confirmEmailField.setInputLength(textLimit);
        }
        ssnField.addTextWatcher(textWatcher);

        // Adds the currency watcher before textWatcher, so on each edit the currency watcher runs
        // first and the validity check runs after it.
        applyIncomeLimit(incomeField, content);

        // The income disclaimer, hidden in bindViews, shows only while the income field has focus.
        incomeField.setOnFocusChangeListener((view, isFocus) -> {
            if(isFocus) {
                incomeDisclaimer.setVisibility(VISIBLE);
            } else {
                incomeDisclaimer.setVisibility(GONE);
            }
        });

        incomeField.addTextWatcher(textWatcher);
        // Adds the date formatter and its own validity watcher; the DOB validator comes later, in
        // bindSensitiveFields.
        attachDobFormatter();
        associateIdField.addTextWatcher(textWatcher);
    }

    public final void onContinueClicked(View view) {
        if(formListener != null) {
            formListener.onContinue();
        }
    }

    /**
     * Styles the additional-information section and creates the SSN, date-of-birth and income
     * validators. It also decides which field handles the Enter key: associate ID when the feature
     * flag is on, income otherwise.
     */
    public final void bindSensitiveFields(@NonNull ConfigManager2 content) {

        FormStyle formStyle = content.getStyles();

        // Bind Views
        formStyle.applySurfaceBackground(additionalInfoGroup);

        content.getContent("apply", "form", "additionalInformationTitle")
                .applyLinkStyle(additionalInfoTitle);
        content.getContent("apply", "form", "additionalInformationSubtitle")
                .applyLinkStyle(additionalInfoLabel);

        ContentItem ssnItem = content.getContent("apply", "form", "ssnPlaceholder");
        ssnItem.applyEditTextStyle(ssnField);
        ssnField.createResourceValidator(content, ssnItem);
        // Nine characters fits a tax number once populate has removed its separators, e.g.
        // "123-45-6789" becomes "123456789".
        ssnField.setInputLength(9);

        ContentItem dobItem = content.getContent("apply", "form", "dobPlaceholder");
        dobItem.applyEditTextStyle(dobField);
        dobItem.bindEditText(dobField);
        // The date rules come first: text that cannot be parsed, or a person not older than 18 by
        // DateHelper, fails before the configured pattern is checked through super.isValid.
        TextFieldValidator dobValidator = new TextFieldValidator(dobField) {
            @Override
            public boolean isValid() {
                Date dateValue = parseDob();
                if(dateValue == null) {
                    return false;
                }
                if(!DateHelper.isOlderThan18(dateValue)) {
                    return false;
                }
                return super.isValid();
            }
        };
        dobValidator.setErrorMessage(content.getConstant(dobItem.getErrorKey()));
        dobValidator.setPattern(content.getPattern(dobItem.getValidationKey()));
        dobField.setValidator(dobValidator);

        ContentItem incomeItem = content.getContent("apply", "form", "incomePlaceholder");
        incomeItem.applyEditTextStyle(incomeField);
        incomeField.createResourceValidator(content, incomeItem).setDigitsOnly(true);

        // Despite its name, this flag controls the associate ID field; when the flag is missing,
        // the default is false, so the field is hidden.
        boolean showIncome = content.getFeatures().getBoolean("applyFormAssociateIdField", false);
        bindValidatedEditText(associateIdField, content, content.getContent("apply", "form", "associateId"));
        if(showIncome) {
            associateIdField.setVisibility(VISIBLE);
            // The visible associate ID field, the last field in the form, handles Enter to submit.
            associateIdField.setOnKeyListener(this::onKeyEnter);
        } else {
            associateIdField.setVisibility(GONE);
            // With associate ID hidden, income becomes the last field, so its keyboard shows a Go
            // action and Enter submits through onKeyEnter.
            incomeField.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
            incomeField.setOnKeyListener(this::onKeyEnter);
        }
    }

    /**
     * Inserts slashes into the date of birth while the user types forward, and checks the form
     * again after each change.
     */
    public final void attachDobFormatter() {
        BaseTextWatcher mainWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                callToActionButton.setEnabled(isFormValid());
            }
        };

        // Limits the field to 13 characters, which is more than the 10 of "MM/dd/yyyy".
        dobField.setInputLength(13);
        // All three callbacks are overridden without calling super, so only the code here
        // reformats the text.
        dobField.addTextWatcher(new DateSlashFormatter() {
            // Number of characters after the cursor, set in beforeTextChanged, so the cursor stays
            // the same distance from the end after slashes are added.
            private int cursorOffset;
            private boolean deleting = false;
            // setText below fires the watchers again; this flag makes that nested afterTextChanged
            // pass skip reformatting once, which stops the reformatting from calling itself.
            private boolean skipNext = false;

            @Override
            public void afterTextChanged(Editable editable) {

                // The text is rebuilt from its digits alone, so slashes the user typed or that
                // were inserted earlier are dropped and added again in fixed places.
                String digits = editable.toString().replaceAll("[^\\d]", "");

                if(skipNext) {
                    skipNext = false;
                } else if(digits.length() >= 6 && !deleting) {
                    skipNext = true;
                    String formatted = digits.substring(0, 2) + "/" + digits.substring(2, 4) + "/" + digits.substring(4);
                    dobField.setText(formatted);
                    dobField.setSelection(dobField.getText().length() - cursorOffset);
                } else if(digits.length() >= 3 && !deleting) {
                    skipNext = true;
                    String formatted = digits.substring(0, 2) + "/" + digits.substring(2);
                    dobField.setText(formatted);
                    dobField.setSelection(dobField.getText().length() - cursorOffset);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                EditText txtPhone = dobField.getEditText();
                // Counts characters between the cursor and the end of the text as it was before
                // the edit, e.g. cursor at the end gives 0.
                cursorOffset = s.length() - txtPhone.getSelectionStart();
                // Fewer characters are inserted than removed, so this edit is a deletion, and
                // afterTextChanged will not reformat it.
                if(count > after) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }
        });
        // Registered after the formatter, so the validity check runs after the formatter's
        // handling of each change.
        dobField.addTextWatcher(mainWatcher);
    }

    /**
     * Replaces the online_usage_agreement placeholder in the legal text with the link text and
     * makes that part clickable. Empty legal text hides the view.
     */
    public void bindUsageAgreement(@NonNull ConfigManager2 content) {

        FormStyle styleManager = content.getStyles();
        ContentItem text = content.getContent("apply", "form", "applyOnlineUsageLegalText");
        ContentItem link = content.getContent("apply", "form", "applyOnlineUsageLinkText");

        String legalText = text.getValue();
        if(TextUtils.isEmpty(legalText)) {
            usageAgreementText.setVisibility(GONE);
            return;
        }
        String linkName = link.getValue();
        // The start index comes from the original text, and the span covers the link text that
        // replaces the placeholder there. For example, "Read online_usage_agreement now" with link
        // "Terms" gives start 5 and end 10, which covers "Terms" in "Read Terms now".
        int startIndex  = legalText.indexOf("online_usage_agreement");
        int endIndex = startIndex + linkName.length();
        String formattedDes = legalText.replaceAll("online_usage_agreement", linkName);

        usageAgreementText.setTextColor(styleManager.getOnBackgroundColor());
        usageAgreementText.setText(formattedDes);
        int linkColor = styleManager.getLinkColor();
        ConfigManager2.applySpan(usageAgreementText, startIndex, endIndex, linkColor, usageAgreementSpan);
        usageAgreementText.setVisibility(VISIBLE);
    }

    /**
     * Same placeholder approach as bindUsageAgreement. A second placeholder is replaced with the
     * client privacy text, but only the first becomes a link.
     */
    public void bindPrivacyText(@NonNull ConfigManager2 content) {
        FormStyle styleManager = content.getStyles();
        ContentItem legalPrivacy = content.getContent("apply", "interstitial", "legalBottom");
        ContentItem linkName = content.getContent("apply", "interstitial", "syncbPrivacyLinkText");
        ContentItem clientPrivacy = content.getContent("apply", "interstitial", "clientPrivacyLinkText");

        // If the privacy text isnt set, the link text isnt going to work
        String legalText = legalPrivacy.getValue();
        if(TextUtils.isEmpty(legalText)) {
            privacyText.setVisibility(GONE);
            return;
        }

        String linkSyncbName = linkName.getValue();
        String clientPrivacyValue = clientPrivacy.getValue();
        int startIndex  = legalText.indexOf("syncb_privacy_link_text");
        int endIndex = startIndex + linkSyncbName.length();
        // replaceAll treats its first argument as a regular expression; these placeholders contain
        // only letters and underscores, so they match literally.
        String formattedDes = legalText.replaceAll("syncb_privacy_link_text", linkSyncbName).replaceAll("client_privacy_link_text", clientPrivacyValue);
        privacyText.setTextColor(styleManager.getOnBackgroundColor());
        privacyText.setText(formattedDes);
        int linkColor = styleManager.getLinkColor();
        ConfigManager2.applySpan(privacyText, startIndex, endIndex, linkColor, privacyLinkSpan);

        privacyText.setVisibility(VISIBLE);
    }

    /**
     * All three sections must pass; checks stop at the first section that fails, so later
     * validators do not run.
     */
    public boolean isFormValid() {
        return areBasicFieldsValid()
                && isContactValid()
                && isAdditionalInfoValid();
    }

    /**
     * Submits only when Enter is released, the key event is not cancelled, a listener is set and
     * the form is valid. Returning false otherwise lets the field handle the key as usual.
     */
    public final boolean onKeyEnter(View view, int keyCode, KeyEvent keyEvent) {
        if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (formListener != null && !keyEvent.isCanceled() && isFormValid()) {
                formListener.onContinue();
                return true;
            }
        }
        return false;
    }

    public final void initViews() {
        // Fills the parent and uses fill-viewport, so a short form stretches to the full height
        // and a tall one scrolls.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // Inflates into this view before bindViews, since every findViewById there needs the
        // layout's views.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_profile, this, true);
        bindViews();
        // Comes after bindViews because it calls methods on the fields found there.
        setAutofillHints();

        callToActionButton.setOnClickListener(this::onContinueClicked);
        mobilePhoneCheckBox.setOnClickListener(this::onMobilePhoneToggled);
        deafPhoneCheckBox.setOnClickListener(this::onDeafPhoneToggled);

    }

    /**
     * Every id must exist in the inflated layout; a missing one leaves its field null, and the
     * first call on it throws.
     */
    public final void bindViews() {
        applyProgressBar = findViewById(R.id.applyProgressBar);
        profileLoadingBar = findViewById(R.id.profileLoadingBar);

        memberGroup = findViewById(R.id.memNumberGroup);
        memberNumberTitle = findViewById(R.id.memNumberTitle);
        memberNumberField = findViewById(R.id.etMemberNumber);

        profileGroup = findViewById(R.id.profileGroup);
        termsText = findViewById(R.id.tvTermsAndConditions);
        titleText = findViewById(R.id.tvTitle);

        nameGroup = findViewById(R.id.nameGroup);
        nameTitle = findViewById(R.id.nameTitle);
        nameLabel = findViewById(R.id.nameLabel);
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);

        addressGroup = findViewById(R.id.addressGroup);
        addressTitle = findViewById(R.id.addressTitle);
        addressLabel = findViewById(R.id.addressLabel);
        address1Field = findViewById(R.id.etAddressLine1);
        address2Field = findViewById(R.id.etAddressLine2);
        cityField = findViewById(R.id.etCity);

        stateAdapterLayout = findViewById(R.id.state_adapter_layout);
        zipCodeHint = findViewById(R.id.zipCode_hint);
        zipField = findViewById(R.id.etZip);

        contactGroup = findViewById(R.id.contactGroup);
        contactTitle = findViewById(R.id.contactTitle);
        contactLabel = findViewById(R.id.contactLabel);
        phoneField = findViewById(R.id.etPhoneNum);
        mobilePhoneCheckBox = findViewById(R.id.cbMobilePhone);
        deafPhoneCheckBox = findViewById(R.id.cbDeafPhoneMainNotice);
        deafPhoneDisclaimer = findViewById(R.id.tvDeafPhoneDisclaimer);
        mobilePhoneDisclaimer = findViewById(R.id.tvMobilePhoneDisclaimer);
        adaNoticeGroup = findViewById(R.id.adaNoticeGroup);
        emailField = findViewById(R.id.etEmailAddr);
        confirmEmailField = findViewById(R.id.etConfirmEmailAddr);

        additionalInfoGroup = findViewById(R.id.addInfoGroup);
        additionalInfoTitle = findViewById(R.id.addInfoTitle);
        additionalInfoLabel = findViewById(R.id.addInfoLabel);
        ssnField = findViewById(R.id.etSsn);
        dobField = findViewById(R.id.etDob);
        incomeField = findViewById(R.id.etIncome);
        incomeDisclaimer = findViewById(R.id.tvIncomeDisclaimer);
        associateIdField = findViewById(R.id.etAssociateId);

        callToActionButton = findViewById(R.id.btnCallToAction);
        // Hidden from the start; only the income field's focus listener from bindForm shows it.
        incomeDisclaimer.setVisibility(GONE);
        privacyText = findViewById(R.id.tvPrivacyPolicy);
        usageAgreementText = findViewById(R.id.tvUsageAgreement);

        // Hides the SSN field's end icon.
        ssnField.setEndIconVisible(false);
    }

    /**
     * Delegates to lockSelection; applyFieldRule calls it when the state rule is locked.
     */
    public final void clearStateSelection() {
        stateAdapterLayout.lockSelection();
    }

    /**
     * Checks name and address fields in order and returns false at the first failure. The state
     * selection is not checked here.
     */
    public final boolean areBasicFieldsValid() {
        if(!firstNameField.isValid()) {
            return false;
        }
        if(!lastNameField.isValid()) {
            return false;
        }
        if(!address1Field.isValid()) {
            return false;
        }
        if(!address2Field.isValid()) {
            return false;
        }
        if(!cityField.isValid()) {
            return false;
        }
        if(!zipField.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * Builds "(123)456-7890" as digits are typed, using the same cursor, delete and skip logic as
     * attachDobFormatter.
     */
    public final void attachPhoneFormatter() {

        BaseTextWatcher mainWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                callToActionButton.setEnabled(isFormValid());
            }
        };

        // 13 characters is exactly the length of a formatted ten-digit number such as
        // "(123)456-7890".
        phoneField.setInputLength(13);
        // Subclasses the platform phone formatter but overrides all three callbacks without
        // calling super, so the platform formatting never runs.
        phoneField.addTextWatcher(new PhoneNumberFormattingTextWatcher() {

            private int cursorOffset;
            private boolean deleting = false;
            private boolean skipNext = false;

            @Override
            public void afterTextChanged(Editable editable) {

                String digits = editable.toString().replaceAll("[^\\d]", "");

                if(skipNext) {
                    skipNext = false;
                } else if(digits.length() >= 6 && !deleting) {
                    skipNext = true;
                    String formatted = "(" + digits.substring(0, 3) + ")" + digits.substring(3, 6) + "-" + digits.substring(6);
                    phoneField.setText(formatted);
                    phoneField.setSelection(phoneField.getText().length() - cursorOffset);
                } else if(digits.length() >= 3 && !deleting) {
                    skipNext = true;
                    String formatted = "(" + digits.substring(0, 3) + ")" + digits.substring(3);
                    phoneField.setText(formatted);
                    phoneField.setSelection(phoneField.getText().length() - cursorOffset);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                EditText txtPhone = phoneField.getEditText();
                cursorOffset = s.length() - txtPhone.getSelectionStart();
                if(count > after) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }
        });
        phoneField.addTextWatcher(mainWatcher);
    }

    /**
     * Returns null for text that is empty or partly typed, such as "01/1", or not a real date.
     * With lenient parsing off, "02/30/2000" is rejected instead of being moved to March.
     */
    @Nullable
    public final Date parseDob() {
        try {
            displayDateFormat.setLenient(false);
            String field = dobField.getText().toString();
            return displayDateFormat.parse(field);
        } catch (Throwable ignore) {
            return null;
        }
    }

    @NonNull
    public String getState() {
        return stateAdapterLayout.getSelectedState();
    }

    /**
     * Copies the field values into preFillData itself, then returns a new ApplyFormData built from
     * it, so the caller's object and the view's object are separate. preFillData must already be
     * set by populate.
     */
    @NonNull
    public ApplyFormData buildPreFillData() {
        ApplyFormData formData = preFillData;

        formData.setFirstName(firstNameField.getText().toString());
        formData.setLastName(lastNameField.getText().toString());
        formData.setAddress1(address1Field.getText().toString());
        formData.setAddress2(address2Field.getText().toString());
        formData.setCity(cityField.getText().toString());
        formData.setState(getState());
        formData.setZipCode(zipField.getText().toString());
        String email = emailField.getText().toString();
        // The email is also stored through setFirstName2; populate reads that value back into the
        // confirm-email field.
        formData.setFirstName2(email);
        formData.setEmailAddress(email);
        formData.setIsMobilePhone(mobilePhoneCheckBox.isChecked());
        formData.setIsNoPhoneDeaf(deafPhoneCheckBox.isChecked());
        // The income text is stored through setMemberNumber2, and the member number field through
        // setMemberNumber.
        formData.setMemberNumber2(incomeField.getText().toString());
        formData.setMemberNumber(memberNumberField.getText().toString());

        // Any exception here skips the remaining assignments without a trace, and the copy is
        // still returned with whatever was set before the failure.
        try {
            String phoneValue;
            if(deafPhoneCheckBox.isChecked()) {
                // In deaf-phone mode the phone field is disabled and possibly empty, so a fixed
                // literal digit string is sent instead.
                phoneValue = "3055551212";
            } else {
                phoneValue = phoneField.getText().toString();
            }
            formData.setPrimaryPhone(phoneValue);
            formData.setDigitsValue(ssnField.getText().toString());
            formData.setLastName2(associateIdField.getText().toString());
            // Date of birth is stored in the API format
            Date dateOfBirth = parseDob();
            if (dateOfBirth != null) {
                // An empty or invalid date leaves the date-of-birth value already in preFillData
                // unchanged.
                formData.setPhoneDigits(apiDateFormat.format(dateOfBirth));
            }
        } catch (Throwable ignore) { }

        return new ApplyFormData(formData);
    }

    /**
     * Keeps autofill away from SSN, date of birth, income and phone, including their child views,
     * and gives the name, address and email fields standard hint strings.
     */
    public final void setAutofillHints() {
        // Fields
        ssnField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        dobField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        incomeField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        phoneField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        // Hints
        firstNameField.setAutofillHints("personName", "personGivenName");
        lastNameField.setAutofillHints("personName", "personFamilyName");
        address1Field.setAutofillHints("postalAddress", "streetAddress");
        address2Field.setAutofillHints("postalAddress", "extendedAddress");
        cityField.setAutofillHints("addressLocality");
        zipField.setAutofillHints("postalCode");
        emailField.setAutofillHints("emailAddress");
    }

    /**
     * Enters deaf-phone mode: the phone field is disabled and its error cleared, and the mobile
     * option is turned off.
     */
    public final void showDeafPhoneMode() {
        disableLayout(phoneField);
        deafPhoneDisclaimer.setVisibility(VISIBLE);
        mobilePhoneDisclaimer.setVisibility(GONE);
        mobilePhoneCheckBox.setChecked(false);
        // Posted to run later on the UI thread's message queue rather than inline, then re-checks
        // the form with the phone field no longer required by isContactValid.
        post(() -> callToActionButton.setEnabled(isFormValid()));
    }

    /**
     * Call order matters: bindForm adds watchers and formatters, bindContact and
     * bindSensitiveFields add validators, and the legal-text binders finish the screen.
     * preFillData is passed to the state layout as it stands at this call.
     */
    public void bindData(@NonNull ConfigManager2 content, boolean isMemberNumberRequired) {

        FormStyle themeManager = content.getStyles();

        stateAdapterLayout.bind(content, preFillData);

        themeManager.applyBackgroundColor(this);

        content.getContent("apply", "form", "headerTitle")
                .applyDefaultStyle(titleText);
        themeManager.applyProgressStyle(applyProgressBar);
        // From here on, setZipCode shows this configured message instead of the default.
        invalidFieldMessage = content.getBusinessRules().getString("constants", "genericError");

        content.getContent("apply", "form", "continueButton")
                .applyOutlineStyle(callToActionButton);

        content.getContent("apply", "form", "incomeDisclaimer").applyQuaternaryStyle(incomeDisclaimer);
        themeManager.applyQuaternaryBackground(incomeDisclaimer);

        // The zip field's own hint is cleared and its placeholder text goes into the separate
        // zipCodeHint view.
        zipField.setHint("");
        String zipHintText = content.getContent("apply", "form", "zipCodePlaceholder").getValue();
        zipCodeHint.setText(zipHintText);
        zipCodeHint.setTextColor(content.getStyles().getOnSurfaceColor());

        bindForm(content);
        bindTermsText(content);
        bindName(content);
        bindContact(content, themeManager);
        bindAddress(content);
        bindSensitiveFields(content);
        bindUsageAgreement(content);
        bindPrivacyText(content);
        // The member number field is always read-only here; bindMemberNumber controls only whether
        // its group is visible.
        disableLayout(memberNumberField);

        // When a member number is required, the first and last names cannot be edited.
        if (isMemberNumberRequired) {
            disableLayout(firstNameField);
            disableLayout(lastNameField);
        }
    }

    /**
     * Leaves deaf-phone mode: the phone field is enabled again and required, and its validation
     * state is shown at once.
     */
    public final void hideDeafPhoneMode() {
        enableView(phoneField);
        deafPhoneDisclaimer.setVisibility(GONE);
        deafPhoneCheckBox.setChecked(false);
        phoneField.getValidator().showValidation();
        post(() -> callToActionButton.setEnabled(isFormValid()));
    }

    /**
     * In deaf-phone mode only the two email fields must pass; otherwise the phone field must pass
     * too.
     */
    public final boolean isContactValid() {
        boolean isDeaf = deafPhoneCheckBox.isChecked();
        if(isDeaf) {
            return emailField.isValid() && confirmEmailField.isValid();
        } else {
            return phoneField.isValid() && emailField.isValid() && confirmEmailField.isValid();
        }
    }

    /**
     * Builds the field's flagged validator from business rules: the error text is looked up under
     * "constants" by the item's error key, and the regex under "validation" by its validation key.
     * Then it applies the item's style and the max length for that key.
     */
    public final void bindEditText(@NonNull SyfEditText editText, @NonNull ConfigManager2 content, @NonNull ContentItem item) {
        ScreenJson businessRules = content.getBusinessRules();
        editText.createFlaggedValidator(true, "",
                businessRules.getString("constants", item.getErrorKey()),
                businessRules.getString("validation", item.getValidationKey(), "regex"));
        item.applyEditTextStyle(editText);
        businessRules.applyMaxLength(item.getValidationKey(), editText);
    }

    /**
     * Either a check or an uncheck of the mobile box leaves deaf-phone mode, so the two options
     * are never on at the same time after a tap.
     */
    public final void onMobilePhoneToggled(@NonNull View view) {
        if(mobilePhoneCheckBox.isChecked()) {
            mobilePhoneDisclaimer.setVisibility(VISIBLE);
            // formListener is used without a null check, so setFormListener must run before the
            // user can tap this box.
            formListener.onMobilePhoneChanged(true);
        } else {
            mobilePhoneDisclaimer.setVisibility(GONE);
            formListener.onMobilePhoneChanged(false);
        }
        hideDeafPhoneMode();
    }

    /**
     * The watchers are added after the validators, so the first edit checks against the configured
     * rules.
     */
    public final void bindName(@NonNull ConfigManager2 content) {

        FormStyle styleManager = content.getStyles();

        styleManager.applySurfaceBackground(nameGroup);
        content.getContent("apply", "form", "nameTitle").applyLinkStyle(nameTitle);
        content.getContent("apply", "form", "nameSubtitle").applyLinkStyle(nameLabel);
        bindEditText(firstNameField, content, content.getContent("apply", "form", "firstNamePlaceholder"));
        bindEditText(lastNameField, content, content.getContent("apply", "form", "lastNamePlaceholder"));
        firstNameField.addTextWatcher(textWatcher);
        lastNameField.addTextWatcher(textWatcher);
    }

    /**
     * Same placeholder approach as bindUsageAgreement, with credit_terms_and_conditions and the
     * credit terms span.
     */
    public final void bindTermsText(@NonNull ConfigManager2 content) {

        FormStyle styleManager = content.getStyles();
        ContentItem text = content.getContent("apply", "form", "applyTermsLegalText");
        ContentItem link = content.getContent("apply", "form", "applyCreditTermsLinkText");

        String legalText = text.getValue();
        if(TextUtils.isEmpty(legalText)) {
            termsText.setVisibility(GONE);
            return;
        }
        String linkName = link.getValue();
        int startIndex  = legalText.indexOf("credit_terms_and_conditions");
        int endIndex = startIndex + linkName.length();
        String formattedDes = legalText.replaceAll("credit_terms_and_conditions", linkName);

        termsText.setTextColor(styleManager.getOnBackgroundColor());
        termsText.setText(formattedDes);
        int linkColor = styleManager.getLinkColor();
        ConfigManager2.applySpan(termsText, startIndex, endIndex, linkColor, creditTermsSpan);
        termsText.setVisibility(VISIBLE);
    }

    /**
     * The phone field uses a resource validator set to digits only; its formatting watcher was
     * added in bindForm.
     */
    public final void bindContact(@NonNull ConfigManager2 content, @NonNull FormStyle styleManager) {

        styleManager.applySurfaceBackground(contactGroup);

        content.getContent("apply", "form", "contactInfoTitle").applyLinkStyle(contactTitle);
        content.getContent("apply", "form", "contactInfoSubtitle").applyLinkStyle(contactLabel);
        ContentItem phonePlaceholder = content.getContent("apply", "form", "phoneNumberPlaceholder");
        phonePlaceholder.applyEditTextStyle(phoneField);
        phoneField.createResourceValidator(content, phonePlaceholder).setDigitsOnly(true);

        content.getContent("apply", "form", "phoneOptionTitle").applyCheckedStyle(mobilePhoneCheckBox);
        content.getContent("apply", "form", "deafPhoneTitle").applyCheckedStyle(deafPhoneCheckBox);

        ContentItem deafPhoneDisclaimerText = content.getContent("apply", "form", "deafPhoneDisclaimer");
        SpannableStringBuilder spanDisclaimerText = new SpannableStringBuilder(deafPhoneDisclaimerText.getValue());
        // The span's end comes from the item's key length, not its value, capped at the text
        // length.
        spanDisclaimerText.setSpan(new StyleSpan(Typeface.NORMAL), 0, Math.min(deafPhoneDisclaimerText.getKey().length(), spanDisclaimerText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deafPhoneDisclaimer.setText(spanDisclaimerText);
        deafPhoneDisclaimer.setContentDescription(deafPhoneDisclaimerText.getAccessibilityLabel());

        styleManager.applyOnQuaternaryText(deafPhoneDisclaimer);
        styleManager.applyPrimaryBackground(deafPhoneCheckBox);
        styleManager.applyQuaternaryBackground(adaNoticeGroup);

        mobilePhoneCheckBox.setTextColor(styleManager.getOnSurfaceColor());
        // The deaf disclaimer starts hidden here; only showDeafPhoneMode makes it visible.
        deafPhoneDisclaimer.setVisibility(GONE);

        content.getContent("apply", "form", "mobilePhoneDisclaimer").applyLinkStyle(mobilePhoneDisclaimer);

        // Makes the mobile disclaimer match the checkbox as it is at bind time.
        if(mobilePhoneCheckBox.isChecked()) {
            mobilePhoneDisclaimer.setVisibility(VISIBLE);
        } else {
            mobilePhoneDisclaimer.setVisibility(GONE);
        }
    }

    /**
     * Same lookups as bindEditText, but sets a RegexValidator directly instead of the flagged
     * validator.
     */
    public final void bindValidatedEditText(@NonNull SyfEditText editText, @NonNull ConfigManager2 content, @NonNull ContentItem item) {
        ScreenJson businessRules = content.getBusinessRules();
        editText.setValidator(new RegexValidator(editText, "",
                businessRules.getString("constants", item.getErrorKey()),
                businessRules.getString("validation", item.getValidationKey(), "regex")));
        item.applyEditTextStyle(editText);
        businessRules.applyMaxLength(item.getValidationKey(), editText);
    }

    /**
     * Undoes disableLayout: enables the view and sets full opacity. The error text is not
     * restored.
     */
    public static void enableView(@NonNull View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    /**
     * Only styles the section and its headings; the address field validators are set in bindForm.
     */
    public final void bindAddress(@NonNull ConfigManager2 content) {
        FormStyle styleManager = content.getStyles();
        styleManager.applySurfaceBackground(addressGroup);
        content.getContent("apply", "form", "addressTitle").applyLinkStyle(addressTitle);
        content.getContent("apply", "form", "addressSubtitle").applyLinkStyle(addressLabel);
    }

    /**
     * When disabled, the whole member number group is hidden and nothing is styled.
     */
    public void bindMemberNumber(@NonNull ConfigManager2 content, boolean isEnabled) {
        if(!isEnabled) {
            memberGroup.setVisibility(GONE);
            return;
        }
        content.getStyles().applySurfaceBackground(memberGroup);
        content.getContent("apply", "form", "memberPlaceholder").applyEditTextStyle(memberNumberField);
        content.getContent("apply", "form", "memberTitle").applyLinkStyle(memberNumberTitle);
        memberGroup.setVisibility(VISIBLE);
    }

    public void setFormListener(ApplyProfilePage formListener) {
        this.formListener = formListener;
    }

    /**
     * Keeps a copy of the data, so later changes to the caller's object do not reach this view.
     * Field rules are applied first, so locks and masks are in place before the values are set.
     */
    public void populate(@NonNull ApplyFormData data) {

        preFillData = new ApplyFormData(data);

        ApplyFormData source = preFillData;

        ApplyPreFillData.FieldRule[] rules = source.getFieldRules();
        if(rules.length > 0) {
            for(ApplyPreFillData.FieldRule fieldRule : rules) {
                applyFieldRule(fieldRule, source);
            }
        }

        // Each setText here fires the field's watchers, so the button state is recomputed many
        // times during population; the final call below sets it once more.
        firstNameField.setText(source.getFirstName());
        lastNameField.setText(source.getLastName());
        address1Field.setText(source.getAddress1());
        address2Field.setText(source.getAddress2());
        cityField.setText(source.getCity());
        setStateValue(source.getState());
        setZipCode(source.getZipCode());

        String email = source.getEmailAddress();
        String emailConfirm = source.getFirstName2();
        emailField.setText(email);
        confirmEmailField.setText(emailConfirm);

        mobilePhoneCheckBox.setChecked(source.isMobilePhone());
        deafPhoneCheckBox.setChecked(source.isNoPhoneDeaf());

        incomeField.setText(source.getMemberNumberValue());
        memberNumberField.setText(source.getMemberNumber());
        associateIdField.setText(source.getLastName2());

        try {
            String phoneField = source.getPrimaryPhone();

            // An empty phone is still set when the deaf flag is on, which clears the field;
            // otherwise an empty value leaves the field as it is. Setting only digits lets the
            // phone formatter rebuild the punctuation.
            if (phoneField != null && (!TextUtils.isEmpty(phoneField) || source.isNoPhoneDeaf())) {
                Matcher matcher = nonDigitPattern.matcher(phoneField);
                this.phoneField.setText(matcher.replaceAll(""));
            }

            String taxValue = source.getDigitsValue();
            if (!TextUtils.isEmpty(taxValue)) {
                Matcher matcher = nonDigitPattern.matcher(taxValue);
                ssnField.setText(matcher.replaceAll(""));
            }

            String dobValue = source.getPhoneDigits();
            if (!TextUtils.isEmpty(dobValue)) {
                // Converts the stored date to display form, e.g. "20000115" becomes "01/15/2000".
                // A parse failure goes to the catch and skips the date.
                Date dobDate = apiDateFormat.parse(dobValue);
                dobValue = dobDate != null? displayDateFormat.format(dobDate) : "";
                dobField.setText(dobValue);
            }
        } catch (Throwable ignore) { }

        callToActionButton.setEnabled(isFormValid());
    }

    /**
     * State is handled separately because it is not a SyfEditText: a masked rule masks the state
     * shown, and a locked rule locks the selection. Other names map through getEditTextFor, and
     * names with no field are ignored.
     */
    public final void applyFieldRule(@NonNull ApplyPreFillData.FieldRule rule, @NonNull ApplyPreFillData formData) {
        final ApplyPreFillData.FieldName fieldName = rule.fieldName;
        if(fieldName == ApplyPreFillData.FieldName.STATE) {
            if(rule.isMasked) stateAdapterLayout.setMaskedState(formData.getState());
            if(rule.isLocked) clearStateSelection();
            return;
        }

        SyfEditText field = getEditTextFor(fieldName);
        if(field == null) return;
        if(rule.isLocked) disableLayout(field);
        // Masking sets a PasswordMaskTransformation on the field's EditText, over the field's
        // text.
        if(rule.isMasked) field.setTransformationMethod(new PasswordMaskTransformation(field.getEditText()));
    }

    /**
     * Empty zip values never show an error; a non-empty value that fails validation shows
     * invalidFieldMessage at once. The content description is built from the value with
     * spaceBetweenChars.
     */
    public void setZipCode(@NonNull String value) {
        zipField.setText(value);
        zipField.setContentDescription(InputUtilsKt.spaceBetweenChars(value));
        zipField.setHint("");
        if(!value.isEmpty() && !zipField.isValid()) {
            zipField.setError(invalidFieldMessage);
        }
    }

    public void setStateValue(@NonNull String value) {
        stateAdapterLayout.setSelectedState(value);
    }

    /**
     * Maps field rule names to text fields; any name not listed gets null, which applyFieldRule
     * ignores.
     */
    @Nullable
    public final SyfEditText getEditTextFor(@NonNull ApplyPreFillData.FieldName field) {
        SyfEditText v;
        switch (field) {
            case FIRST_NAME:
                v = firstNameField;
                break;
            case LAST_NAME:
                v = lastNameField;
                break;
            case ADDRESS1:
                v = address1Field;
                break;
            case ADDRESS2:
                v = address2Field;
                break;
            case CITY:
                v = cityField;
                break;
            case ZIP:
                v = zipField;
                break;
            case PHONE:
                v = phoneField;
                break;
            case CONFIRM_EMAIL:
                v = confirmEmailField;
                break;
            case EMAIL:
                v = emailField;
                break;
            case MEMBER_NUMBER:
                v = memberNumberField;
                break;
            default:
                v = null;
                break;
        }
        return v;
    }

    /**
     * Disables the field, makes it half transparent and clears any error, so a locked field shows
     * no validation message.
     */
    public static void disableLayout(@NonNull TextInputLayout layout) {
        layout.setEnabled(false);
        layout.setAlpha(0.5f);
        layout.setError(null);
    }

    /**
     * The associate ID field counts here even when bindSensitiveFields has hidden it.
     */
    public final boolean isAdditionalInfoValid() {
        return ssnField.isValid()
                && dobField.isValid()
                && incomeField.isValid()
                && associateIdField.isValid();
    }

    /**
     * Also calls formListener without a null check, so the same setFormListener precondition as
     * onMobilePhoneToggled holds.
     */
    public final void onDeafPhoneToggled(@NonNull View view) {
        if(deafPhoneCheckBox.isChecked()) {
            showDeafPhoneMode();
            formListener.onHearingChanged(true);
        } else {
            hideDeafPhoneMode();
            formListener.onHearingChanged(false);
        }
    }

    /**
     * Adds a currency watcher with the configured income limit when it is positive, and the
     * watcher's default limit when it is zero or less.
     */
    public static void applyIncomeLimit(SyfEditText incomeField, ConfigManager2 content) {
        int textLimit = content.getBusinessRules().getInt("validation", "income", "maxCharacters");
        if (textLimit > 0) {
            incomeField.addTextWatcher(new CurrencyTextWatcher(incomeField, textLimit));
        } else {
            incomeField.addTextWatcher(new CurrencyTextWatcher(incomeField));
        }
    }
}
