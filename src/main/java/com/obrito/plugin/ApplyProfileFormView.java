/*
 * Builds and drives a scrolling credit-application form: initView inflates the layout, findViews
 * caches the widgets, and bindForm pulls text, styles, regexes and limits from a ConfigManager2
 * into each section. fillForm applies the lock and mask rules from an ApplyFormData and then
 * copies its values into the fields. collectFormData writes the edited values back into that same
 * held object and returns a new ApplyFormData built from it. Most inputs share validationWatcher,
 * which re-runs isFormValid to enable or disable the submit button, while dedicated watchers
 * insert punctuation into the phone and date of birth as digits are typed. Clicks on links,
 * checkboxes, statement options and submit go to the EditScreen passed to setFormListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.SpannableString;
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.EditTextValidator;
import com.obrito.plugin.widget.edittext.RegexValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplyProfileFormView extends NestedScrollView {

  /**
   * Matches any single non-digit character; used to strip punctuation from phone and date input,
   * for example "(123)456-7890" becomes "1234567890".
   */
  public final Pattern nonDigitPattern = Pattern.compile("[^\\d]");
  /**
   * Output format for the date of birth handed to ApplyFormData in collectFormData, so 01/02/2000
   * becomes "20000102".
   */
  public final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
  /**
   * Input format of the date of birth field; parseDateOfBirth switches it to strict parsing before
   * each use.
   */
  public final SimpleDateFormat slashDateFormat = new SimpleDateFormat("MM/dd/yyyy",
      Locale.US);
  public ViewGroup frozenBannerGroup;
  public TextView frozenBannerLabel;
  public ImageView infoIconView;
  public ViewGroup paperDisclaimerGroup;
  public TextView paperDisclaimerLabel;
  public ViewGroup electronicDisclaimerGroup;
  public TextView electronicDisclaimerLabel;
  /**
   * Both flags are set by bindDisclaimers from whether the content text is non-empty, and they
   * gate showPaperDisclaimer and showElectronicDisclaimer.
   */
  public boolean hasPaperDisclaimer = false;
  public boolean hasElectronicDisclaimer = false;

  /**
   * Default message, replaced in bindForm by the "genericError" business constant and shown by
   * setZipCode when a prefilled zip fails validation.
   */
  public String genericErrorMessage = "Invalid field";
  public StateAdapterLayout stateAdapterLayout;
  public RadioGroup statementOptionGroup;
  public SyfEditText firstNameField;
  public SyfEditText lastNameField;
  public SyfEditText address1Field;
  public SyfEditText address2Field;
  public SyfEditText cityField;
  public SyfEditText zipField;
  public SyfEditText phoneField;
  public SyfEditText emailField;
  public SyfEditText confirmEmailField;
  public SyfEditText ssnField;
  public SyfEditText dobField;
  public SyfEditText incomeField;
  public SyfEditText associateIdField;
  public SyfEditText memberNumberField;
  public AppCompatCheckBox mobilePhoneCheckBox;
  public AppCompatCheckBox deafPhoneCheckBox;
  public AppCompatButton submitButton;
  /**
   * May be null; the link spans, submit handlers and statement listener check it, but the checkbox
   * handlers call it directly.
   */
  public EditScreen formListener;
  /**
   * Null until fillForm runs; bindForm passes it to the state picker and collectFormData writes
   * into it, so fillForm is expected to run first.
   */
  public ApplyFormData preFillData;
  public View nameGroup;
  public View addressGroup;
  public View contactGroup;
  public View additionalInfoGroup;
  public View profileGroup;
  public View memberNumberGroup;
  public View adaNoticeGroup;
  public TextView termsText;
  public ViewGroup statementOptionsGroup;
  public TextView titleText;
  public TextView nameTitleText;
  public TextView nameLabelText;
  public TextView addressTitleText;
  public TextView addressLabelText;
  public TextView contactTitleText;
  public TextView contactLabelText;
  public TextView additionalInfoTitleText;
  public TextView additionalInfoLabelText;
  public TextView memberNumberTitleText;
  public TextView incomeDisclaimerText;
  public TextView deafPhoneDisclaimerText;
  public TextView mobilePhoneDisclaimerText;
  public TextView privacyPolicyText;

  public TextView usageAgreementText;
  public TextView ecomDisclosureOneText;
  public TextView ecomDisclosureLinkText;
  public TextView ecomDisclosureTwoText;
  public TextView ecomDisclosureThreeText;
  public TextView zipHintText;

  /**
   * Builds the whole view tree at once, so fields are usable as soon as the constructor returns,
   * but have no validators or content until bindForm runs.
   */
  public ApplyProfileFormView(Context context) {
    super(context);
    initView();
  }

  /**
   * Binds the SSN, date of birth, income and associate ID inputs; called from bindForm after
   * bindAddressFields has already attached the watchers to these fields.
   */
  public final void bindIncomeSection(ConfigManager2 content) {
    FormStyle style = content.getStyles();
    style.applySurfaceBackground(additionalInfoGroup);
    content.getContent("apply", "form", "additionalInformationTitle")
        .applyLinkStyle(additionalInfoTitleText);
    content.getContent("apply", "form", "additionalInformationSubtitle")
        .applyLinkStyle(additionalInfoLabelText);
    ContentItem ssnPlaceholder = content.getContent("apply", "form", "ssnPlaceholder");
    ssnPlaceholder.applyEditTextStyle(ssnField);
    ssnField.createResourceValidator(content, ssnPlaceholder);
    // The SSN field accepts at most nine characters.
    ssnField.setInputLength(9);

    ContentItem dobPlaceholder = content.getContent("apply", "form", "dobPlaceholder");
    dobPlaceholder.applyEditTextStyle(dobField);
    dobPlaceholder.bindEditText(dobField);
    // Date of birth check in three steps: the text must parse as a strict MM/dd/yyyy date,
    // DateHelper must report the date as over 18, and only then is the content regex applied
    // through super.isValid().
    EditTextValidator dobValidator = new EditTextValidator(dobField) {
      @Override
      public boolean isValid() {
        Date dobDate = parseDateOfBirth();
        if (dobDate == null) {
          return false;
        }
        if (!DateHelper.isOlderThan18(dobDate)) {
          return false;
        }
        return super.isValid();
      }
    };
    dobValidator.setErrorMessage(content.getConstant(dobPlaceholder.getErrorKey()));
    dobValidator.setPattern(content.getPattern(dobPlaceholder.getValidationKey()));
    dobField.setValidator(dobValidator);

    ContentItem incomePlaceholder = content.getContent("apply", "form", "incomePlaceholder");
    incomePlaceholder.applyEditTextStyle(incomeField);
    incomeField.createResourceValidator(content, incomePlaceholder).setDigitsOnly(true);
    // Feature flag, default false; it decides which field ends the form and submits on Enter.
    boolean showAssociateId = content.getFeatures()
        .getBoolean("applyFormAssociateIdField", false);
    ContentItem associateIdPlaceholder = content.getContent("apply", "form", "associateId");
    // The associate ID is bound and validated even when hidden, because isIncomeAndIdValid always
    // includes it.
    bindValidatedField(associateIdField, content, associateIdPlaceholder);
    if (showAssociateId) {
      associateIdField.setVisibility(VISIBLE);
      // With the associate ID shown it is the last field, so Enter on it tries to submit.
      associateIdField.setOnKeyListener(this::onSubmitKey);
    } else {
      associateIdField.setVisibility(GONE);
      // With the associate ID hidden, income becomes the last field: its keyboard action becomes
      // Go, and Enter on it tries to submit.
      incomeField.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
      incomeField.setOnKeyListener(this::onSubmitKey);
    }
  }

  /**
   * Clickable span for the credit terms link built by bindCreditTerms; it only forwards the click
   * to the listener.
   */
  public final ClickableSpan creditTermsSpan = new ClickableSpan() {
    @Override
    public void onClick(@NonNull View view) {
      if (formListener != null) {
        formListener.onCreditTermsClick();
      }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      // Only the underline is dropped here; the link colour is passed separately to
      // ConfigManager2.applySpan.
      ds.setUnderlineText(false);
    }
  };
  /**
   * Clickable span over the link word inside ecomDisclosureLinkText, placed by bindUsageAgreement.
   */
  public final ClickableSpan ecomDisclosureSpan = new ClickableSpan() {
    @Override
    public void onClick(@NonNull View view) {
      if (formListener != null) {
        formListener.onEcomDisclosureClick();
      }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setUnderlineText(false);
    }
  };

  /**
   * Binds the address and email inputs, then attaches the watchers that refresh the submit button.
   * It also attaches the phone and date formatters and the income focus handling. bindForm calls
   * it before the section binders.
   */
  public final void bindAddressFields(ConfigManager2 content) {
    ContentItem address1Placeholder = content.getContent("apply", "form", "address1Placeholder");
    bindField(address1Field, content, address1Placeholder);
    // Each field gets the shared validationWatcher so any edit re-checks the whole form.
    address1Field.addTextWatcher(validationWatcher);

    ContentItem address2Placeholder = content.getContent("apply", "form", "address2Placeholder");
    bindValidatedField(address2Field, content, address2Placeholder);
    address2Field.addTextWatcher(validationWatcher);

    ContentItem cityPlaceholder = content.getContent("apply", "form", "cityPlaceholder");
    bindField(cityField, content, cityPlaceholder);
    cityField.addTextWatcher(validationWatcher);

    ContentItem zipCodePlaceholder = content.getContent("apply", "form", "zipCodePlaceholder");
    bindField(zipField, content, zipCodePlaceholder);
    zipField.addTextWatcher(validationWatcher);
    setupPhoneFormatting();

    ContentItem emailPlaceholder = content.getContent("apply", "form", "emailPlaceholder");
    bindField(emailField, content, emailPlaceholder);
    emailField.getValidator()
        .setTarget(confirmEmailField)
        .setIgnoreCase(true);
    emailField.addTextWatcher(validationWatcher);

    ContentItem confirmEmailPlaceholder = content
        .getContent("apply", "form", "confirmEmailPlaceholder");
    bindField(confirmEmailField, content, confirmEmailPlaceholder);
    confirmEmailField.getValidator()
        .setMatchField(emailField)
        .setIgnoreCase(true);
    confirmEmailField.addTextWatcher(validationWatcher);

    int maxEmailLength = content.getBusinessRules().getInt("validation", "email",
        "maxCharacters");
    // A missing or zero limit leaves both email lengths unchanged; only a positive value is
    // applied.
    if (maxEmailLength > 0) {
      emailField.setInputLength(maxEmailLength);
      confirmEmailField.setInputLength(maxEmailLength);
    }
    ssnField.addTextWatcher(validationWatcher);
    ProfileFormView2.applyIncomeLimit(incomeField, content);
    // The income disclaimer is shown only while the income field has focus; findViews starts it
    // hidden.
    incomeField.setOnFocusChangeListener((view, focus) -> {
      if (focus) {
        incomeDisclaimerText.setVisibility(VISIBLE);
      } else {
        incomeDisclaimerText.setVisibility(GONE);
      }
    });
    incomeField.addTextWatcher(validationWatcher);
    // Adds the slash formatter and a validity watcher to the date of birth field.
    setupDobFormatting();
    associateIdField.addTextWatcher(validationWatcher);
  }

  /**
   * Submit does not re-check validity here; the button is only enabled while isFormValid held at
   * the last text change.
   */
  public final void onSubmitClick(View view) {
    if (formListener != null) {
      formListener.onSubmit();
    }
  }

  /**
   * Fills the online usage agreement sentence and its link, then the three ecom disclosure texts.
   * An empty agreement text hides the agreement and returns early, so the ecom disclosure texts
   * below are left unbound in that case.
   */
  public void bindUsageAgreement(ConfigManager2 content) {
    FormStyle style = content.getStyles();
    ContentItem agreementBinding = content.getContent("apply", "form",
        "applyOnlineUsageLegalText");
    ContentItem agreementLinkBinding = content.getContent("apply", "form",
        "applyOnlineUsageLinkText");
    String agreementText = agreementBinding.getValue();
    if (TextUtils.isEmpty(agreementText)) {
      usageAgreementText.setVisibility(GONE);
      return;
    } else {
      String agreementLink = agreementLinkBinding.getValue();
      String findKey = "online_usage_agreement";
      // The placeholder's position is taken before replacement, and the end uses the link's
      // length, so the span covers the inserted link. For example "Read online_usage_agreement
      // now" with link "Terms" gives start 5 and end 10, which is "Terms" in "Read Terms now".
      int start = agreementText.indexOf(findKey);
      int end = start + agreementLink.length();
      // replaceAll swaps every occurrence, but only the first position is made clickable.
      agreementText = agreementText.replaceAll(findKey, agreementLink);

      usageAgreementText.setTextColor(style.getOnBackgroundColor());
      usageAgreementText.setText(agreementText);
      ConfigManager2.applySpan(usageAgreementText, start, end, style.getLinkColor(),
          usageAgreementSpan);
      usageAgreementText.setVisibility(VISIBLE);
    }

    content.getContent("apply", "prequal", "ecomDisclosureOne")
        .applyLinkStyle(ecomDisclosureOneText);

    String ecomDisclosureTwoKey = content.getContent("apply", "prequal",
        "ecomDisclosureTwoAttributeText").getKey();
    String ecomDisclosureTwoValue = content.getContent("apply", "prequal",
        "ecomDisclosureTwoAttributeText").getValue();
    SpannableString ecomDisclosureTwoText = new SpannableString(ecomDisclosureTwoValue);
    // Bolds as many leading characters of the value as the item's key has, so the value is
    // expected to begin with the key text.
    ecomDisclosureTwoText.setSpan(new StyleSpan(Typeface.BOLD), 0, ecomDisclosureTwoKey.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.ecomDisclosureTwoText.setText(ecomDisclosureTwoText);
    style.applyOnBackgroundText(this.ecomDisclosureTwoText);

    // The third disclosure is composed by EcomDisclosure and doubles as its own content
    // description for screen readers.
    String ecomDisclosureText = EcomDisclosure.buildEcomDisclosure(content);
    ecomDisclosureThreeText.setText(ecomDisclosureText);
    ecomDisclosureThreeText.setContentDescription(ecomDisclosureText);
    content.getStyles().applyTextColorKey(ecomDisclosureThreeText, "onSurface");

    String ecomDisclosureLinkKey = content.getContent("apply", "prequal", "ecomDisclosureLinkText")
        .getKey();
    String ecomDisclosureLinkValue = content.getContent("apply", "prequal",
        "ecomDisclosureLinkText").getValue();
    // The clickable range is wherever the key text first appears inside the value, for example key
    // "here" in "Tap here to read" gives start 4 and end 8.
    int start = ecomDisclosureLinkValue.indexOf(ecomDisclosureLinkKey);
    int end = start + ecomDisclosureLinkKey.length();
    ecomDisclosureLinkText.setTextColor(style.getOnBackgroundColor());
    ecomDisclosureLinkText.setText(ecomDisclosureLinkValue);
    ConfigManager2.applySpan(ecomDisclosureLinkText, start, end, style.getLinkColor(),
        ecomDisclosureSpan);
  }

  /**
   * Clickable span over the usage agreement link inside usageAgreementText.
   */
  public final ClickableSpan usageAgreementSpan = new ClickableSpan() {
    @Override
    public void onClick(@NonNull View view) {
      if (formListener != null) {
        formListener.onUsageAgreementClick();
      }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setUnderlineText(false);
    }
  };

  /**
   * Caches every widget from the inflated layout. It must run right after inflation and before
   * anything that touches a field.
   */
  public final void findViews() {
    memberNumberGroup = findViewById(R.id.memNumberGroup);
    memberNumberTitleText = findViewById(R.id.memNumberTitle);
    memberNumberField = findViewById(R.id.etMemberNumber);

    profileGroup = findViewById(R.id.profileGroup);
    termsText = findViewById(R.id.tvTermsAndConditions);
    titleText = findViewById(R.id.tvTitle);

    nameGroup = findViewById(R.id.nameGroup);
    nameTitleText = findViewById(R.id.nameTitle);
    nameLabelText = findViewById(R.id.nameLabel);
    firstNameField = findViewById(R.id.etFirstName);
    lastNameField = findViewById(R.id.etLastName);

    addressGroup = findViewById(R.id.addressGroup);
    addressTitleText = findViewById(R.id.addressTitle);
    addressLabelText = findViewById(R.id.addressLabel);
    address1Field = findViewById(R.id.etAddressLine1);
    address2Field = findViewById(R.id.etAddressLine2);

    cityField = findViewById(R.id.etCity);

    stateAdapterLayout = findViewById(R.id.state_adapter_layout);
    zipHintText = findViewById(R.id.zipCode_hint);

    zipField = findViewById(R.id.etZip);

    contactGroup = findViewById(R.id.contactGroup);
    contactTitleText = findViewById(R.id.contactTitle);
    contactLabelText = findViewById(R.id.contactLabel);
    phoneField = findViewById(R.id.etPhoneNum);
    mobilePhoneCheckBox = findViewById(R.id.cbMobilePhone);
    deafPhoneCheckBox = findViewById(R.id.cbDeafPhoneMainNotice);
    deafPhoneDisclaimerText = findViewById(R.id.tvDeafPhoneDisclaimer);
    mobilePhoneDisclaimerText = findViewById(R.id.tvMobilePhoneDisclaimer);
    adaNoticeGroup = findViewById(R.id.adaNoticeGroup);

    emailField = findViewById(R.id.etEmailAddr);
    confirmEmailField = findViewById(R.id.etConfirmEmailAddr);

    additionalInfoGroup = findViewById(R.id.addInfoGroup);
    additionalInfoTitleText = findViewById(R.id.addInfoTitle);
    additionalInfoLabelText = findViewById(R.id.addInfoLabel);
    ssnField = findViewById(R.id.etSsn);
    dobField = findViewById(R.id.etDob);
    incomeField = findViewById(R.id.etIncome);

    ecomDisclosureOneText = findViewById(R.id.ecomDisclosureOne);
    ecomDisclosureLinkText = findViewById(R.id.ecomDisclosureLinkText);
    ecomDisclosureTwoText = findViewById(R.id.ecomDisclosureTwo);
    ecomDisclosureThreeText = findViewById(R.id.ecomDisclosureThree);
    incomeDisclaimerText = findViewById(R.id.tvIncomeDisclaimer);
    associateIdField = findViewById(R.id.etAssociateId);
    submitButton = findViewById(R.id.btnCallToAction);
    // The income disclaimer starts hidden and is shown only while income has focus.
    incomeDisclaimerText.setVisibility(GONE);

    statementOptionsGroup = findViewById(R.id.statementOptions);
    statementOptionGroup = statementOptionsGroup.findViewById(R.id.optionGroup);

    electronicDisclaimerGroup = findViewById(R.id.electronicDisclaimer);
    // The electronic, paper and frozen banner groups share the same label id, so each label is
    // looked up inside its own group.
    electronicDisclaimerLabel = electronicDisclaimerGroup.findViewById(R.id.label);

    paperDisclaimerGroup = findViewById(R.id.papaerDisclaimer);
    paperDisclaimerLabel = paperDisclaimerGroup.findViewById(R.id.label);

    frozenBannerGroup = findViewById(R.id.frozenBanner);
    frozenBannerLabel = frozenBannerGroup.findViewById(R.id.label);
    infoIconView = frozenBannerGroup.findViewById(R.id.infoIcon);

    privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);
    usageAgreementText = findViewById(R.id.tvUsageAgreement);

    // Keeps the SSN field's trailing icon hidden.
    ssnField.setEndIconVisible(false);
  }

  /**
   * Builds the bottom privacy sentence with both privacy link texts substituted. Only the first
   * link is made clickable, and an empty sentence hides the view.
   */
  public void bindPrivacyText(ConfigManager2 content) {
    FormStyle style = content.getStyles();
    ContentItem textBinding = content.getContent("apply", "interstitial", "legalBottom");
    ContentItem syncbLinkBinding = content.getContent("apply", "interstitial",
        "syncbPrivacyLinkText");
    ContentItem clientLinkBinding = content.getContent("apply", "interstitial",
        "clientPrivacyLinkText");
    String text = textBinding.getValue();
    if (TextUtils.isEmpty(text)) {
      privacyPolicyText.setVisibility(GONE);
    } else {
      String syncbLink = syncbLinkBinding.getValue();
      String clientLink = clientLinkBinding.getValue();
      String findKey = "syncb_privacy_link_text";
      // As in bindUsageAgreement, the start is taken before replacement and the end uses the
      // replacement's length. For example "See syncb_privacy_link_text." with "Privacy" spans 4 to
      // 11.
      int start = text.indexOf(findKey);
      int end = start + syncbLink.length();
      // The client link text is substituted but gets no span.
      text = text.replaceAll(findKey, syncbLink)
          .replaceAll("client_privacy_link_text", clientLink);

      privacyPolicyText.setTextColor(style.getOnBackgroundColor());
      privacyPolicyText.setText(text);
      ConfigManager2.applySpan(privacyPolicyText, start, end, style.getLinkColor(), privacySpan);
      privacyPolicyText.setVisibility(VISIBLE);
    }
  }

  public final ClickableSpan privacySpan = new ClickableSpan() {
    @Override
    public void onClick(@NonNull View view) {
      if (formListener != null) {
        formListener.onPrivacyPolicyClick();
      }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setUnderlineText(false);
    }
  };

  /**
   * Fills the parent, inflates the layout straight into this view and caches the widgets. Autofill
   * hints and click listeners come after findViews because they need the cached fields.
   */
  public final void initView() {
    setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setFillViewport(true);
    LayoutInflater.from(getContext()).inflate(R.layout.sypi_prequal_apply_profile, this, true);
    findViews();
    setupAutofill();
    submitButton.setOnClickListener(this::onSubmitClick);
    mobilePhoneCheckBox.setOnClickListener(this::onMobilePhoneClick);
    deafPhoneCheckBox.setOnClickListener(this::onDeafPhoneToggle);
  }

  /**
   * Shared watcher that re-evaluates every field after each edit and mirrors the result onto the
   * submit button.
   */
  public final TextWatcher validationWatcher = new BaseTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      super.afterTextChanged(s);
      submitButton.setEnabled(isFormValid());
    }
  };

  /**
   * Three-way result: null when no statement option is checked (the radio group reports -1), true
   * for the electronic option, false for any other checked option.
   */
  public Boolean getElectronicChoice() {
    int selected = statementOptionGroup.getCheckedRadioButtonId();
    if (selected < 0) {
      return null;
    }
    return selected == R.id.optElectronic;
  }

  /**
   * Forwards to the state picker; fillForm uses it for the prefilled state.
   */
  public void setState(String state) {
    stateAdapterLayout.setSelectedState(state);
  }

  /**
   * With the deaf-phone box checked no phone is needed, so only the two email fields count.
   */
  public final boolean isContactValid() {
    if (deafPhoneCheckBox.isChecked()) {
      return emailField.isValid() && confirmEmailField.isValid();
    }
    return phoneField.isValid()
        && emailField.isValid()
        && confirmEmailField.isValid();
  }

  /**
   * Checks the fields in order and stops at the first invalid one.
   */
  public final boolean isNameAndAddressValid() {
    if (!firstNameField.isValid()) {
      return false;
    }
    if (!lastNameField.isValid()) {
      return false;
    }
    if (!address1Field.isValid()) {
      return false;
    }
    if (!address2Field.isValid()) {
      return false;
    }
    if (!cityField.isValid()) {
      return false;
    }
    return zipField.isValid();
  }

  public final void lockState() {
    stateAdapterLayout.lockSelection();
  }

  /**
   * Does nothing when bindDisclaimers found no paper disclaimer text, so the current disclaimer
   * visibility stays as it was.
   */
  public final void showPaperDisclaimer() {
    if (!hasPaperDisclaimer) {
      return;
    }
    paperDisclaimerGroup.setVisibility(VISIBLE);
    electronicDisclaimerGroup.setVisibility(GONE);
  }

  public final void showElectronicDisclaimer() {
    if (!hasElectronicDisclaimer) {
      return;
    }
    electronicDisclaimerGroup.setVisibility(VISIBLE);
    paperDisclaimerGroup.setVisibility(GONE);
  }

  /**
   * Limits the phone field, then adds a formatter that inserts "(", ")" and "-" as digits are
   * typed, plus a watcher that refreshes the submit button.
   */
  public final void setupPhoneFormatting() {
    TextWatcher onTyped = new BaseTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        submitButton.setEnabled(isFormValid());
      }
    };
    phoneField.setInputLength(13);
    phoneField.addTextWatcher(new PhoneNumberFormattingTextWatcher() {

      // Characters between the cursor and the end of the text before the change, used to put the
      // cursor back at the same distance from the end after reformatting.
      int cursorFromEnd;
      boolean deleting = false;
      // Set just before the field's text is rewritten. The next afterTextChanged call is then
      // passed over once and the flag is cleared.
      boolean skipNext = false;

      @Override
      public void onTextChanged(
          CharSequence s, int start, int before, int count
      ) {
      }

      @Override
      public void beforeTextChanged(
          CharSequence s, int start, int count, int after
      ) {
        TextView editText = phoneField.getEditText();
        cursorFromEnd = s.length() - editText.getSelectionStart();
        // More characters removed than inserted counts as deleting, and no punctuation is added
        // while deleting, so the user can backspace over the brackets and dash.
        if (count > after) {
          deleting = true;
        } else {
          deleting = false;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Formatting starts again from the bare digits, so earlier punctuation never doubles up.
        String phone = s.toString().replaceAll(nonDigitPattern.pattern(), "");
        if (!skipNext) {
          // Six or more digits give the full shape, for example "1234567" becomes "(123)456-7";
          // with three to five digits only the area code is bracketed, so "1234" becomes "(123)4".
          if (phone.length() >= 6 && !deleting) {
            skipNext = true;
            String formatted = "(" + phone.substring(0, 3) +
                ")" + phone.substring(3, 6) + "-" + phone.substring(6);
            phoneField.setText(formatted);
            // Restores the cursor relative to the end of the text. Typing at the end keeps it at
            // the end, and an edit two characters from the end stays two from the end.
            phoneField.setSelection(phoneField.getText().length() - cursorFromEnd);
          } else if (phone.length() >= 3 && !deleting) {
            skipNext = true;
            String formatted = "(" + phone.substring(0, 3) + ")" + phone.substring(3);
            phoneField.setText(formatted);
            phoneField.setSelection(phoneField.getText().length() - cursorFromEnd);
          }
        } else {
          skipNext = false;
        }
      }
    });
    phoneField.addTextWatcher(onTyped);
  }

  /**
   * Same scheme as setupPhoneFormatting, but it inserts slashes for MM/dd/yyyy so the text can be
   * parsed by slashDateFormat.
   */
  public final void setupDobFormatting() {
    TextWatcher onTyped = new BaseTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        submitButton.setEnabled(isFormValid());
      }
    };
    dobField.setInputLength(13);

    dobField.addTextWatcher(new DateSlashFormatter() {
      int cursorFromEnd;
      boolean deleting = false;
      boolean skipNext = false;

      @Override
      public void onTextChanged(
          CharSequence s, int start, int before, int count
      ) {
      }

      // Records the cursor's distance from the end and whether the edit removes more than it adds.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextView editText = dobField.getEditText();
        cursorFromEnd = s.length() - editText.getSelectionStart();
        if (count > after) {
          deleting = true;
        } else {
          deleting = false;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Works on the digits only. Six or more give "MM/dd/rest", so "01022000" becomes
        // "01/02/2000"; three to five give "MM/rest", so "010" becomes "01/0".
        String phone = s.toString().replaceAll(nonDigitPattern.pattern(), "");
        if (!skipNext) {
          if (phone.length() >= 6 && !deleting) {
            skipNext = true;
            String formatted = phone.substring(0, 2) + "/"
                + phone.substring(2, 4) + "/" + phone.substring(4);
            dobField.setText(formatted);
            dobField.setSelection(dobField.getText().length() - cursorFromEnd);
          } else if (phone.length() >= 3 && !deleting) {
            skipNext = true;
            String formatted = phone.substring(0, 2) + "/" + phone.substring(2);
            dobField.setText(formatted);
            dobField.setSelection(dobField.getText().length() - cursorFromEnd);
          }
        } else {
          skipNext = false;
        }
      }
    });

    dobField.addTextWatcher(onTyped);
  }

  /**
   * Switches to the no-phone case: the phone field is greyed out and its error cleared, the ADA
   * notice is shown and mobile is unchecked.
   */
  public final void resetPhoneFields() {
    disableLayout(phoneField);
    deafPhoneDisclaimerText.setVisibility(VISIBLE);
    // Replaces the text bound in bindContactSection with the resource notice.
    showDeafPhoneDisclaimer(getResources().getString(R.string.sypi_ada_notice_disclaimer));
    mobilePhoneDisclaimerText.setVisibility(GONE);
    mobilePhoneCheckBox.setChecked(false);
    // Validity is re-checked on a later pass of the UI thread, after the current click has been
    // handled.
    this.post(() -> submitButton.setEnabled(isFormValid()));
  }

  /**
   * Switches back to the phone case: re-enables the phone field, hides the notice, unchecks the
   * deaf box and shows the phone field's validation state.
   */
  public final void resetDeafPhone() {
    enableView(phoneField);
    deafPhoneDisclaimerText.setVisibility(GONE);
    deafPhoneCheckBox.setChecked(false);
    phoneField.getValidator().showValidation();
    this.post(() -> submitButton.setEnabled(isFormValid()));
  }

  /**
   * Click handler for the deaf-phone box. formListener must already be set, since it is called
   * here without a null check.
   */
  public final void onDeafPhoneToggle(View view) {
    if (deafPhoneCheckBox.isChecked()) {
      resetPhoneFields();
      formListener.onDeafPhoneChecked(true);
    } else {
      resetDeafPhone();
      formListener.onDeafPhoneChecked(false);
    }
  }

  /**
   * Shows the mobile disclaimer only while mobile is checked. Either way it ends in
   * resetDeafPhone, so clicking mobile always clears the deaf-phone choice and re-enables the
   * phone field.
   */
  public final void onMobilePhoneClick(View view) {
    if (mobilePhoneCheckBox.isChecked()) {
      mobilePhoneDisclaimerText.setVisibility(VISIBLE);
      formListener.onMobilePhoneChecked(true);
    } else {
      mobilePhoneDisclaimerText.setVisibility(GONE);
      formListener.onMobilePhoneChecked(false);
    }
    resetDeafPhone();
  }

  public String getStateValue() {
    return stateAdapterLayout.getSelectedState();
  }

  /**
   * Binds the whole form from content. The state picker receives preFillData, which is still null
   * unless fillForm ran before this. Address fields are bound first, then each section in order,
   * and the statement choice is reported once at the end.
   */
  public void bindForm(ConfigManager2 content, boolean showMemberNumber) {
    FormStyle style = content.getStyles();
    style.applyBackground(this);
    stateAdapterLayout.bind(content, preFillData);
    String headerTitle = content.getContent("apply", "form", "headerTitle").getValue();
    // Removes every "1." in the title, so "1. Your Profile" becomes " Your Profile".
    headerTitle = headerTitle.replace("1.", "");
    titleText.setText(headerTitle);
    style.applyOnBackgroundText(titleText);
    genericErrorMessage = content.getBusinessRules().getString("constants", "genericError");

    content.getContent("apply", "prequal", "detail", "continueButton").applyPrimaryButton(submitButton);
    content.getContent("apply", "form", "incomeDisclaimer").applyQuaternaryStyle(incomeDisclaimerText);
    style.applyQuaternaryBackground(incomeDisclaimerText);

    // The zip placeholder text goes into zipHintText below the field instead of the field's own
    // hint.
    zipField.setHint(""); //hint will show below field
    String value = content.getContent("apply", "form", "zipCodePlaceholder").getValue();
    zipHintText.setText(value);
    zipHintText.setTextColor(content.getStyles().getOnSurfaceColor());


    bindAddressFields(content);

    bindCreditTerms(content);
    bindNameSection(content);
    bindContactSection(content, style);
    bindAddressSection(content);
    bindIncomeSection(content);
    bindFrozenBanner(content);
    bindUsageAgreement(content);
    bindPrivacyText(content);

    bindStatementOptions(content);
    bindDisclaimers(content);
    if (formListener != null) {
      // Reports the starting statement choice, null if none is checked, so the listener knows it
      // before the user taps.
      formListener.onStatementChoiceChanged(getElectronicChoice());
    }
    // When member number is in use, its field is shown greyed out and not editable.
    if (showMemberNumber) {
      disableLayout(memberNumberField);
    }
  }

  /**
   * Styles the frozen-credit banner and tints the info icon with the primary colour.
   */
  public void bindFrozenBanner(ConfigManager2 content){

    FormStyle styles = content.getStyles();

    styles.applyQuaternaryBackground(frozenBannerGroup);

    ContentItem labelBanner = content.getContent("apply", "prequal", "frozenCreditDisclaimer");
    labelBanner.applyQuaternaryStyle(this.frozenBannerLabel);

    Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.sypi_icon_info);
    // mutate gives this icon its own state, so the tint does not spread to other uses of the same
    // drawable.
    icon.mutate();
    icon.setTint(content.getStyles().getPrimaryColor());
    this.infoIconView.setImageDrawable(icon);
  }

  /**
   * Shows the credit terms text with the key's first occurrence made clickable; empty text hides
   * the view. For example key "terms" in "See terms" spans 4 to 9.
   */
  public final void bindCreditTerms(ConfigManager2 content) {
    FormStyle style = content.getStyles();
    ContentItem termsLink = content.getContent("apply", "prequal", "eligibility",
        "creditTermsLinkText");
    String text = termsLink.getValue();
    if (TextUtils.isEmpty(text)) {
      termsText.setVisibility(GONE);
    } else {
      String key = termsLink.getKey();
      int start = text.indexOf(key);
      int end = start + key.length();

      termsText.setTextColor(style.getOnBackgroundColor());
      termsText.setText(text);
      ConfigManager2.applySpan(termsText, start, end, style.getLinkColor(), creditTermsSpan);
      termsText.setVisibility(VISIBLE);
    }
  }

  /**
   * Binds the title, subtitle and the two statement chips. It installs the listener that swaps the
   * disclaimers and reports the choice on every change.
   */
  public void bindStatementOptions(ConfigManager2 content) {
    content.getStyles().applySurfaceBackground(statementOptionsGroup);
    TextView title = statementOptionsGroup.findViewById(R.id.tvStatementTitle);
    String titleText = (new StatementChoiceFormatter()).formatTitle(content);
    title.setText(titleText);
    title.setContentDescription(titleText);
    content.getStyles().applyOnSurfaceText(title);
    TextView statementChoiceSubtitle = statementOptionsGroup.findViewById(R.id.tvStatementBody);
    ContentItem subTitleBinding = content.getContent("apply", "options", "statementChoiceSubtitle");
    subTitleBinding.applyLinkStyle(statementChoiceSubtitle);

    ToggleChip optElectronic = statementOptionsGroup.findViewById(R.id.optElectronic);
    ToggleChip optPaper = statementOptionsGroup.findViewById(R.id.optPaper);
    ContentItem electronicBinding = content
        .getContent("apply", "options", "electronicOption");
    ContentItem paperBinding = content
        .getContent("apply", "options", "paperOption");
    electronicBinding.bindToggleChip(optElectronic);
    paperBinding.bindToggleChip(optPaper);

    ViewAccessibility.setButtonAccessibility(optElectronic);
    ViewAccessibility.setButtonAccessibility(optPaper);

    statementOptionGroup.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.optElectronic) {
        showElectronicDisclaimer();
      } else {
        // Any checked id other than electronic, including a cleared group, is treated as paper
        // here.
        showPaperDisclaimer();
      }
      if (formListener != null) {
        formListener.onStatementChoiceChanged(getElectronicChoice());
      }
    });
  }

  /**
   * Records whether each disclaimer has text and styles the ones that do. Only the electronic one
   * is made visible now; the paper one appears when paper is chosen.
   */
  public void bindDisclaimers(ConfigManager2 content) {
    ContentItem electronicDisclaimer = content.getContent("apply", "options", "electronicDisclaimer");
    hasElectronicDisclaimer = !TextUtils.isEmpty(electronicDisclaimer.getValue());
    if (hasElectronicDisclaimer) {
      content.getStyles().applyQuaternaryBackground(this.electronicDisclaimerGroup);
      electronicDisclaimer.applyQuaternaryStyle(this.electronicDisclaimerLabel);
      electronicDisclaimerGroup.setVisibility(VISIBLE);
    }
    ContentItem paperDisclaimer = content.getContent("apply", "options", "paperDisclaimer");
    hasPaperDisclaimer = !TextUtils.isEmpty(paperDisclaimer.getValue());
    if (hasPaperDisclaimer) {
      content.getStyles().applyQuaternaryBackground(this.paperDisclaimerGroup);
      paperDisclaimer.applyQuaternaryStyle(this.paperDisclaimerLabel);
    }
  }

  /**
   * Styles the name section and binds both name fields through bindField, then attaches the
   * validity watcher.
   */
  public final void bindNameSection(ConfigManager2 content) {
    FormStyle style = content.getStyles();
    style.applySurfaceBackground(nameGroup);
    content.getContent("apply", "form", "nameTitle")
        .applyLinkStyle(nameTitleText);
    content.getContent("apply", "form", "nameSubtitle")
        .applyLinkStyle(nameLabelText);
    ContentItem binding = content.getContent("apply", "form", "firstNamePlaceholder");
    bindField(firstNameField, content, binding);
    binding = content.getContent("apply", "form", "lastNamePlaceholder");
    bindField(lastNameField, content, binding);
    firstNameField.addTextWatcher(validationWatcher);
    lastNameField.addTextWatcher(validationWatcher);
  }

  /**
   * Binds the phone field as digits-only, styles both checkboxes and prepares the ADA and mobile
   * disclaimers.
   */
  public final void bindContactSection(ConfigManager2 content, FormStyle style) {
    style.applySurfaceBackground(contactGroup);
    content.getContent("apply", "form", "contactInfoTitle")
        .applyLinkStyle(contactTitleText);
    content.getContent("apply", "form", "contactInfoSubtitle")
        .applyLinkStyle(contactLabelText);
    ContentItem binding = content.getContent("apply", "form", "phoneNumberPlaceholder");
    binding.applyEditTextStyle(phoneField);
    phoneField.createResourceValidator(content, binding).setDigitsOnly(true);
    binding = content.getContent("apply", "form", "phoneOptionTitle");
    binding.applyCheckedStyle(mobilePhoneCheckBox);
    binding = content.getContent("apply", "form", "deafPhoneTitle");
    binding.applyCheckedStyle(deafPhoneCheckBox);
    binding = content.getContent("apply", "form", "deafPhoneDisclaimer");
    SpannableStringBuilder builder = new SpannableStringBuilder(
        binding.getValue());
    // Applies a normal style span over as many leading characters as the item's key has.
    builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, binding.getKey().length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    deafPhoneDisclaimerText.setText(builder);
    deafPhoneDisclaimerText.setContentDescription(binding.getAccessibilityLabel());
    style.applyOnQuaternaryText(deafPhoneDisclaimerText);
    style.applyOnQuaternaryText(deafPhoneCheckBox);
    style.applyQuaternaryBackground(adaNoticeGroup);
    mobilePhoneCheckBox.setTextColor(style.getOnSurfaceColor());
    // The ADA disclaimer starts hidden; resetPhoneFields shows it when the deaf box is clicked.
    deafPhoneDisclaimerText.setVisibility(GONE);
    binding = content.getContent("apply", "form", "mobilePhoneDisclaimer");
    binding.applyLinkStyle(mobilePhoneDisclaimerText);
    // Matches the mobile disclaimer to the box state at bind time, for example after fillForm
    // checked it.
    if(mobilePhoneCheckBox.isChecked()){
      mobilePhoneDisclaimerText.setVisibility(VISIBLE);
    } else {
      mobilePhoneDisclaimerText.setVisibility(GONE);
    }
  }

  public final void bindAddressSection(ConfigManager2 content) {
    content.getStyles().applySurfaceBackground(addressGroup);
    content.getContent("apply", "form", "addressTitle")
        .applyLinkStyle(addressTitleText);
    content.getContent("apply", "form", "addressSubtitle")
        .applyLinkStyle(addressLabelText);
  }

  /**
   * Each part short-circuits, so later groups are not validated once an earlier group fails.
   */
  public boolean isFormValid() {
    return isNameAndAddressValid()
        && isContactValid()
        && isIncomeAndIdValid();
  }

  /**
   * Builds a RegexValidator whose error text comes from "constants" under the placeholder's error
   * key. The pattern comes from "validation", under the validation key, then "regex". It then
   * applies the placeholder style and the max length for that key.
   */
  public final void bindValidatedField(SyfEditText field, ConfigManager2 content,
      ContentItem placeholder) {
    ScreenJson business = content.getBusinessRules();
    RegexValidator validator = new RegexValidator(field,
        "",
        business.getString("constants", placeholder.getErrorKey()),
        business.getString("validation", placeholder.getValidationKey(), "regex")
    );
    field.setValidator(validator);
    placeholder.applyEditTextStyle(field);
    business.applyMaxLength(placeholder.getValidationKey(), field);
  }

  /**
   * Like bindValidatedField, but the validator is created inside the field through
   * createFlaggedValidator with the same error text and regex.
   */
  public final void bindField(SyfEditText field, ConfigManager2 content, ContentItem placeholder) {
    ScreenJson business = content.getBusinessRules();
    field.createFlaggedValidator(
        true,
        "",
        business.getString("constants", placeholder.getErrorKey()),
        business.getString("validation", placeholder.getValidationKey(), "regex")
    );
    placeholder.applyEditTextStyle(field);
    business.applyMaxLength(placeholder.getValidationKey(), field);
  }

  public final void showDeafPhoneDisclaimer(String text) {
    SpannableString ssb = new SpannableString(text);
    // bold the first 17 characters of the notice
    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, 0);
    deafPhoneDisclaimerText.setText(ssb);
  }

  /**
   * Only a finished Enter press (key up, not canceled) submits, and only while the form is valid;
   * returning true consumes that event. Key down and other keys return false so normal handling
   * continues.
   */
  public final boolean onSubmitKey(View view, int keyCode, KeyEvent keyEvent) {
    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        if (formListener != null && !keyEvent.isCanceled() && isFormValid()) {
          formListener.onSubmit();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns null for any text that is not a real MM/dd/yyyy date. Strict parsing rejects
   * "02/30/2000" instead of rolling it into March, and any exception is swallowed into null.
   */
  public final Date parseDateOfBirth() {
    try {
      slashDateFormat.setLenient(false);
      String dobValue = dobField.getText().toString();
      return slashDateFormat.parse(dobValue);
    } catch (Throwable error) {
      return null;
    }
  }

  /**
   * The associate ID counts even when hidden, so its validator must also accept the value it holds
   * while hidden.
   */
  public final boolean isIncomeAndIdValid() {
    return ssnField.isValid() && dobField.isValid()
        && incomeField.isValid() && associateIdField.isValid();
  }

  /**
   * Hides the member number section when not in use; otherwise styles its title and field and
   * shows it.
   */
  public void bindMemberNumber(ConfigManager2 content, boolean showMemberNumber) {
    if (!showMemberNumber) {
      memberNumberGroup.setVisibility(GONE);
    } else {
      content.getStyles().applySurfaceBackground(memberNumberGroup);
      ContentItem binding = content.getContent("apply", "form", "memberPlaceholder");
      binding.applyEditTextStyle(memberNumberField);
      binding = content.getContent("apply", "form", "memberTitle");
      binding.applyLinkStyle(memberNumberTitleText);
      memberNumberGroup.setVisibility(VISIBLE);
    }
  }

  public void setFormListener(EditScreen formListener) {
    this.formListener = formListener;
  }

  /**
   * Undoes disableLayout's dimming; any error cleared by disableLayout stays cleared.
   */
  public static void enableView(View field) {
    field.setEnabled(true);
    field.setAlpha(1f);
  }

  /**
   * Greys out a field at half opacity, blocks input and clears any error shown on it.
   */
  public static void disableLayout(TextInputLayout field) {
    field.setEnabled(false);
    field.setAlpha(0.5f);
    field.setError(null);
  }

  /**
   * Keeps a new ApplyFormData built from the prefill and applies its field rules before any text
   * is set. It then copies each value into its field and finishes by updating the submit button.
   */
  public void fillForm(ApplyFormData prefill) {
    preFillData = new ApplyFormData(prefill);
    ApplyPreFillData.FieldRule[] fieldRules = preFillData.getFieldRules();
    if (fieldRules.length > 0) {
      for (ApplyPreFillData.FieldRule fieldRule : fieldRules) {
        applyFieldRule(fieldRule, preFillData);
      }
    }

    firstNameField.setText(preFillData.getFirstName());
    lastNameField.setText(preFillData.getLastName());
    address1Field.setText(preFillData.getAddress1());
    address2Field.setText(preFillData.getAddress2());
    cityField.setText(preFillData.getCity());
    setState(preFillData.getState());
    setZipCode(preFillData.getZipCode());
    emailField.setText(preFillData.getEmailAddress());
    // The confirm email field is filled from getFirstName2, which collectFormData sets to the
    // email.
    confirmEmailField.setText(preFillData.getFirstName2());
    // setChecked does not go through the click listeners set in initView, so the phone field and
    // disclaimers are not switched here.
    mobilePhoneCheckBox.setChecked(preFillData.isMobilePhone());
    deafPhoneCheckBox.setChecked(preFillData.isNoPhoneDeaf());
    memberNumberField.setText(preFillData.getMemberNumber());
    associateIdField.setText(preFillData.getLastName2());
    try {
      String phoneNumber = preFillData.getPrimaryPhone();
      if (!TextUtils.isEmpty(phoneNumber) || preFillData.isNoPhoneDeaf()) {
        // Only digits are put in the phone field, for example "(123)456-7890" becomes
        // "1234567890"; the formatting watcher, once attached, adds the punctuation again.
        Matcher numbers = nonDigitPattern.matcher(phoneNumber);
        phoneNumber = numbers.replaceAll("");
        phoneField.setText(phoneNumber);
      }
    } catch (Throwable error) {
      // guard against bad data
    }


    submitButton.setEnabled(isFormValid());
  }

  /**
   * The state picker is not a text field, so its mask and lock go through stateAdapterLayout.
   * Every other rule goes to the field that getFieldInput returns, and names without a field are
   * ignored.
   */
  public final void applyFieldRule(ApplyPreFillData.FieldRule fieldRule,
      ApplyPreFillData fillData) {
    if (fieldRule.fieldName == ApplyPreFillData.FieldName.STATE) {
      if (fieldRule.isMasked) {
        stateAdapterLayout.maskState(fillData.getState());
      }
      if (fieldRule.isLocked) {
        lockState();
      }
      return;
    }
    SyfEditText formField = getFieldInput(fieldRule.fieldName);
    if (formField == null) {
      return;
    }
    if (fieldRule.isLocked) {
      disableLayout(formField);
    }
    if (fieldRule.isMasked) {
      // Masked fields show their text through PasswordMaskTransformation.
      formField.setTransformationMethod(new PasswordMaskTransformation(formField.getEditText()));
    }
  }

  /**
   * Writes every field back into preFillData, which fillForm must have set, and returns a new
   * ApplyFormData built from it.
   */
  public ApplyFormData collectFormData() {
    preFillData.setFirstName(firstNameField.getText().toString());
    preFillData.setLastName(lastNameField.getText().toString());
    preFillData.setAddress1(address1Field.getText().toString());
    preFillData.setAddress2(address2Field.getText().toString());
    preFillData.setCity(cityField.getText().toString());
    preFillData.setState(getStateValue());
    preFillData.setZipCode(zipField.getText().toString());
    String email = emailField.getText().toString();
    // The email is stored twice, once as FirstName2, which fillForm reads back into the confirm
    // email field.
    preFillData.setFirstName2(email);
    preFillData.setEmailAddress(email);
    preFillData.setIsMobilePhone(mobilePhoneCheckBox.isChecked());
    preFillData.setIsNoPhoneDeaf(deafPhoneCheckBox.isChecked());
    Boolean electronic = getElectronicChoice();
    // With no statement option checked the earlier eligibility value is kept.
    if (electronic != null) {
      preFillData.setEligibility(electronic);
    }
    // The income text is stored through setMemberNumber2.
    preFillData.setMemberNumber2(incomeField.getText().toString());
    preFillData.setMemberNumber(memberNumberField.getText().toString());
    try {
      // a fixed number is sent when the applicant has no phone
      String cellPhone = deafPhoneCheckBox.isChecked()
          ? "3055551212" : phoneField.getText().toString();
      preFillData.setPrimaryPhone(cellPhone);
      preFillData.setDigitsValue(ssnField.getText().toString());
      preFillData.setLastName2(associateIdField.getText().toString());
      Date dobDate = parseDateOfBirth();
      if (dobDate != null) {
        // The date of birth is stored through setPhoneDigits in yyyyMMdd form; an unparseable date
        // leaves the earlier value in place.
        preFillData.setPhoneDigits(compactDateFormat.format(dobDate));
      }
    } catch (Throwable error) {
      // guard against bad data
    }
    return new ApplyFormData(preFillData);
  }

  /**
   * Maps a prefill field name to its input. Any name without a case here, including STATE, gives
   * null.
   */
  public final SyfEditText getFieldInput(ApplyPreFillData.FieldName fieldName) {
    switch (fieldName) {
      case FIRST_NAME:
        return firstNameField;
      case LAST_NAME:
        return lastNameField;
      case ADDRESS1:
        return address1Field;
      case ADDRESS2:
        return address2Field;
      case CITY:
        return cityField;
      case ZIP:
        return zipField;
      case PHONE:
        return phoneField;
      case CONFIRM_EMAIL:
        return confirmEmailField;
      case EMAIL:
        return emailField;
      case MEMBER_NUMBER:
        return memberNumberField;
      default:
        return null;
    }
  }

  /**
   * SSN, date of birth, income and phone, with all their child views, are left out of autofill.
   * The name, address and email fields get autofill hints.
   */
  public final void setupAutofill() {
    ssnField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    dobField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    incomeField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    phoneField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    firstNameField.setAutofillHints("personName", "personGivenName");
    lastNameField.setAutofillHints("personName", "personFamilyName");
    address1Field.setAutofillHints("postalAddress", "streetAddress");
    address2Field.setAutofillHints("postalAddress", "extendedAddress");
    cityField.setAutofillHints("addressLocality");
    zipField.setAutofillHints("postalCode");
    emailField.setAutofillHints("emailAddress");
  }

  /**
   * zipCode must not be null, since isEmpty is called on it. The content description is built by
   * spaceBetweenChars from the zip.
   */
  public void setZipCode(String zipCode) {
    zipField.setText(zipCode);
    zipField.setContentDescription(InputUtilsKt.spaceBetweenChars(zipCode));
    zipField.setHint(""); //hint will show below field

    // An empty zip gets no error; a non-empty one that fails validation shows genericErrorMessage
    // at once.
    if (!zipCode.isEmpty() && !zipField.isValid()) {
      zipField.setError(genericErrorMessage);
    }
  }
}
