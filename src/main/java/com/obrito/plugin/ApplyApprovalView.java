/*
 * Builds and fills the approval screen shown after a credit application is accepted. The
 * constructor creates the date and card-number formats and then calls initView, which inflates the
 * layout, looks up every child view and wires the buttons. bindApproval is the single entry point
 * for data. It applies theme colours and content text, picks the support phone number, then calls
 * bindCreditLimits and bindFirstPurchaseDiscount for styling and static titles, and
 * bindCardDetails for the per-application values. Button taps are forwarded to the
 * ApplyApprovedPresenter, which must be set through setListener before bindApproval runs.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.BarcodeImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplyApprovalView extends NestedScrollView {
  public ViewGroup titleGroup;
  public ViewGroup rewardGroup;
  public ViewGroup creditLimitGroup;
  public ImageView cardArt;
  public BarcodeImageView barcodeView;
  public AppCompatButton agreementButton;
  public AppCompatButton legalPhoneButton;
  public AppCompatButton riskPricingButton;
  public AppCompatButton registerButton;

  public TextView rewardCodeLabel;
  public TextView rewardCode;
  public TextView expirationDateLabel;
  public TextView expirationDate;

  public TextView serialNumberLabel;
  public TextView serialNumber;
  public TextView rewardNumber;

  public TextView offerTitle;
  public TextView offerSubtitle;

  public TextView creditLimitLabel;
  public TextView creditLimit;
  public TextView tempLimitLabel;
  public TextView tempLimit;

  public TextView accountNumberLabel;
  public TextView accountNumber;
  public TextView cvvLabel;
  public TextView cvv;
  public TextView validLabel;
  public TextView validText;

  public TextView legalFooter;
  public TextView bottomLegal;
  public AppCompatButton callToActionButton;

  /**
   * Receives every button tap and answers isExpeditedRegistrationEnabled. Click handlers skip a
   * null listener, but bindApproval does not check it.
   */
  public ApplyApprovedPresenter listener;

  /**
   * Parses the compact expiration date from the offers. displayDateFormat then reformats the
   * result for display in bindAccountInfo.
   */
  public final SimpleDateFormat compactDateFormat;
  public final SimpleDateFormat displayDateFormat;
  /**
   * Matches four runs of four digits so bindAccountInfo can space a 16-digit account number into
   * groups.
   */
  public final Pattern cardNumberPattern;
  /**
   * Chosen by product type in bindApproval and passed to the presenter when the legal phone button
   * is tapped.
   */
  public String phoneNumber;
  public TextView titleText;
  public TextView infoTitle;

  public ApplyApprovalView(Context context) {
    super(context);

    this.compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    this.displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    this.cardNumberPattern = Pattern.compile("(\\d{4})(\\d{4})(\\d{4})(\\d{4})");
    this.phoneNumber = "";

    initView();
  }

  /**
   * Layout inflated by initView. Because initView runs from the constructor, an override is called
   * before any subclass fields are initialised.
   */
  public int getContentViewId() {
    return R.layout.sypi_apply_approval;
  }

  /**
   * bindViews must run before the click listeners are attached, because the button fields are null
   * until it looks them up.
   */
  public final void initView() {
    setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    // Stretches the inflated content to the full viewport height even when it is shorter than the
    // screen.
    setFillViewport(true);

    LayoutInflater.from(getContext()).inflate(
      getContentViewId(),
      this,
      true);

    bindViews();

    agreementButton.setOnClickListener(this::onAgreementClick);
    legalPhoneButton.setOnClickListener(this::onPhoneClick);
    riskPricingButton.setOnClickListener(this:: onRiskPricingClick);
    registerButton.setOnClickListener(this::onRegisterClick);
    callToActionButton.setOnClickListener(this::onCallToActionClick);
  }

  /**
   * Shows the loading-card drawable in cardArt until the image at the URL has loaded.
   */
  public void setCardImage(String url){
    ImageLoader.loadImageWithPlaceholder(url, cardArt, R.drawable.sypi_ic_loading_card);
  }

  /**
   * Each id must exist in the inflated layout. findViewById returns null otherwise, and later
   * calls on that field would throw.
   */
  public final void bindViews() {
    // groups and images
    titleGroup = findViewById(R.id.titleGroup);
    rewardGroup = findViewById(R.id.rewardGroup);
    creditLimitGroup = findViewById(R.id.creditLimitGroup);
    cardArt = findViewById(R.id.cardArt);
    barcodeView = findViewById(R.id.ivBarcode);

    // buttons and titles
    registerButton = findViewById(R.id.applyRegister);
    callToActionButton = findViewById(R.id.btnCallToAction);
    titleText = findViewById(R.id.tvTitle);
    infoTitle = findViewById(R.id.tvInfoTitle);

    // labels and values
    creditLimitLabel = findViewById(R.id.tvCreditLimitLabel);
    creditLimit = findViewById(R.id.tvCreditLimit);
    tempLimitLabel = findViewById(R.id.tvTempLimitLabel);
    tempLimit = findViewById(R.id.tvTempLimit);
    accountNumberLabel = findViewById(R.id.tvAccountNumberLabel);
    accountNumber = findViewById(R.id.tvAccountNumber);
    cvvLabel = findViewById(R.id.tvCvvLabel);
    cvv = findViewById(R.id.tvCvv);
    validLabel = findViewById(R.id.tvValidLabel);
    validText = findViewById(R.id.tvValid);
    agreementButton = findViewById(R.id.btnAgreement);
    riskPricingButton = findViewById(R.id.btnRbp);

    // first purchase discount section
    offerTitle = findViewById(R.id.tvOfferTitle);
    rewardNumber = findViewById(R.id.tvRewardNumber);
    offerSubtitle = findViewById(R.id.tvOfferSubtitle);
    rewardCodeLabel = findViewById(R.id.tvRewardCodeLabel);
    rewardCode = findViewById(R.id.tvRewardCode);
    serialNumberLabel = findViewById(R.id.tvSerialNumberLabel);
    serialNumber = findViewById(R.id.tvSerialNumber);
    expirationDateLabel = findViewById(R.id.tvExpirationDateLabel);
    expirationDate = findViewById(R.id.tvExpirationDate);

    bottomLegal = findViewById(R.id.tvBottomLegal);
    legalPhoneButton = findViewById(R.id.btnLegalPhone);
    legalFooter = findViewById(R.id.tvLegalFooter);
  }

  /**
   * Styling and constant text are applied first; the application-specific values are bound last
   * through bindCardDetails.
   */
  public void bindApproval(ConfigManager2 configManager, ApplicationResult applicationResult) {
    FormStyle styles = configManager.getStyles();

    styles.applyBackground(this);
    styles.applyPrimaryBackground(titleGroup);
    styles.applySurfaceBackground(creditLimitGroup);

    // Only a product type equal to plcc, ignoring case, uses the plcc number. Any other value,
    // including null, falls back to the dualCard number.
    if ("plcc".equalsIgnoreCase(applicationResult.getProductType())) {
      phoneNumber = configManager.getBusinessRules().getRule("constants", "phoneNumber", "plcc");
    } else {
      phoneNumber = configManager.getBusinessRules().getRule("constants", "phoneNumber", "dualCard");
    }

    String phoneText = configManager.getContent("apply", "approval", "contactUs").getValue();
    legalPhoneButton.setText(phoneText);
    styles.applyLinkButton(legalPhoneButton);
    // Underlines the button label so it reads as a phone link.
    ConfigManager2.underlineText(legalPhoneButton, phoneText);

    // The header content must be applied first, because boldApprovedText reads whatever text
    // titleText currently holds.
    configManager.getContent("apply", "approval", "headerTitle").applyErrorStyle(titleText);
    boldApprovedText(titleText);
    styles.applyOnSurfaceText(infoTitle);

    String accountInfo = configManager.getContent("apply", "approval", "informationTitle").getValue();
    String accountName = applicationResult.getPostalCode();
    // The account_name placeholder in the information title is replaced with the value returned by
    // getPostalCode, and the same value is bolded below.
    accountInfo = accountInfo.replace("account_name", accountName);
    ContentItem registerRewardsItem =
      configManager.getContent("apply", "approval", "registerInformationTitle");
    // The content item's own key serves as the placeholder, and it is replaced with the product
    // name for the application's product type.
    String registerRewardsText = registerRewardsItem.getValue()
      .replace(
        registerRewardsItem.getKey(),
        configManager.getProductName(applicationResult.getProductType()));
    // With expedited registration on, the plain register text is shown. Otherwise the account-info
    // text is shown with its leading name in bold.
    if (FeatureFlag.ExpediteRegistration.isEnabled(configManager)) {
      infoTitle.setText(registerRewardsText);
    } else {
      setBoldPrefixText(infoTitle, accountName, accountInfo);
    }

    // The register button is only ever made visible here and never hidden. Its default visibility
    // comes from the layout.
    if (listener.isExpeditedRegistrationEnabled()) {
      registerButton.setVisibility(View.VISIBLE);
      configManager.getContent("apply", "approval", "registerButton").applyOutlineStyle(registerButton);
    }
    configManager.getContent("apply", "approval", "footerTitle").applyDefaultStyle(bottomLegal);
    configManager.getContent("apply", "approval", "footerSubtitle").applyDefaultStyle(legalFooter);
    // Only the colour is set here; the reward number's text and visibility come later from
    // bindRewardCard.
    rewardNumber.setTextColor(configManager.getStyles().getOnSurfaceColor());

    bindCreditLimits(configManager);
    bindFirstPurchaseDiscount(configManager);

    bindCardDetails(configManager, applicationResult);
  }

  /**
   * Forwards the phone number chosen in bindApproval. With no listener the tap is ignored.
   */
  public final void onPhoneClick(View view) {
    if (listener != null) {
      listener.onCustomerSupportCall(phoneNumber);
    }
  }

  /**
   * Styles the first-purchase-discount section and sets its two titles. Empty titles are hidden
   * through setTextOrHide. The reward values themselves are filled by bindRewardCard.
   */
  public final void bindFirstPurchaseDiscount(ConfigManager2 configManager) {
    FormStyle styles = configManager.getStyles();

    ContentItem rewardTitle =
      configManager.getContent("apply", "approval", "firstPurchaseDiscount", "rewardCode");
    rewardTitle.applyLinkStyle(rewardCodeLabel);

    String tmpText = configManager.getContent("apply", "approval", "firstPurchaseDiscount", "offerTitle").getValue();
    setTextOrHide(tmpText, offerTitle);
    styles.applyOnSurfaceText(offerTitle);

    tmpText = configManager.getContent("apply", "approval", "firstPurchaseDiscount", "offerSubtitle").getValue();
    setTextOrHide(tmpText, offerSubtitle);
    styles.applyOnSurfaceText(offerSubtitle);

    styles.applyOnSurfaceText(rewardCode);
    configManager.getContent("apply", "approval", "firstPurchaseDiscount", "serialNumber").applyLinkStyle(serialNumberLabel);
    styles.applyOnSurfaceText(serialNumber);
    configManager.getContent("apply", "approval", "firstPurchaseDiscount", "expirationDate").applyLinkStyle(expirationDateLabel);
    styles.applyOnSurfaceText(expirationDate);

    styles.applySurfaceBackground(rewardGroup);
  }

  public void setListener(ApplyApprovedPresenter listener) {
    this.listener = listener;
  }

  /**
   * Like the other click handlers, this forwards the tap to the presenter only when one is set.
   */
  public final void onAgreementClick(View view) {
    if (listener != null) {
      listener.onViewAgreementClicked();
    }
  }

  public final void onRiskPricingClick(View view) {
    if (listener != null) {
      listener.onRiskBasedPricingClicked();
    }
  }

  public final void onRegisterClick(View view) {
    if (listener != null) {
      listener.onRegisterExpedited();
    }
  }

  public final void onCallToActionClick(View view) {
    if (listener != null) {
      listener.onContinueClicked();
    }
  }

  /**
   * Bolds from the start of text through one character past strToBold. If either string is empty,
   * the text is set unstyled.
   */
  public final void setBoldPrefixText(TextView textView, String strToBold, String text) {
    if (TextUtils.isEmpty(strToBold) || TextUtils.isEmpty(text)) {
      textView.setText(text);
      return;
    }

    SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
    // The span always starts at 0, so anything before strToBold is bolded too. For example, Jane
    // with text Jane your account gives 0+4+1=5 and bolds Jane plus the space. With Hi Jane,
    // 3+4+1=8 is clamped to the length 7.
    int subStringIndex = Math.min(text.indexOf(strToBold) + strToBold.length() + 1, text.length()); // 1 for space to separate from other text

    spannableString.setSpan(
      new StyleSpan(Typeface.BOLD), // span to add
      0, // start
      subStringIndex, // end
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // flags
    textView.setText(spannableString);
  }

  /**
   * Bolds only the first occurrence of approved, matched case-insensitively. If the word is
   * absent, the view's text is left unchanged.
   */
  public final void boldApprovedText(TextView text) {
    String strText = text.getText().toString();
    String strToBold = "approved";
    int strIndex = strText.toLowerCase().indexOf(strToBold);

    if (strIndex >= 0) {
      SpannableStringBuilder spannableString = new SpannableStringBuilder(strText);
      spannableString.setSpan(
        new StyleSpan(Typeface.BOLD), // span to add
        strIndex, // start
        strIndex + strToBold.length(), // end
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // flags
      text.setText(spannableString);
    }
  }

  /**
   * Each label takes its text and style from its content item, while each value view gets only the
   * on-surface text colour. The values are set later by bindCardDetails and bindAccountInfo.
   */
  public final void bindCreditLimits(ConfigManager2 configManager) {
    FormStyle styles = configManager.getStyles();
    ContentItem creditLimitsItem =
      configManager.getContent("apply", "approval", "creditLimit");

    creditLimitsItem.applyLinkStyle(creditLimitLabel);
    styles.applyOnSurfaceText(creditLimit);
    creditLimitsItem =
      configManager.getContent("apply", "approval", "tempCreditLimit");
    creditLimitsItem.applyLinkStyle(tempLimitLabel);
    styles.applyOnSurfaceText(tempLimit);
    creditLimitsItem =
      configManager.getContent("apply", "approval", "accountNumber");
    creditLimitsItem.applyLinkStyle(accountNumberLabel);
    styles.applyOnSurfaceText(accountNumber);
    creditLimitsItem =
      configManager.getContent("apply", "approval", "cvv");
    creditLimitsItem.applyLinkStyle(cvvLabel);
    styles.applyOnSurfaceText(cvv);
    creditLimitsItem =
      configManager.getContent("apply", "approval", "expirationDate");
    creditLimitsItem.applyLinkStyle(validLabel);
    styles.applyOnSurfaceText(validText);

    configManager.getContent("apply", "approval", "agreementButton").applyPrimaryStyle(agreementButton);
    // The risk-pricing button is given the disabled look here; whether it shows at all is decided
    // in bindCardDetails.
    configManager.getContent("apply", "approval", "riskPricingButton").applyDisabledStyle(riskPricingButton);
  }

  /**
   * A null disclosure hides the whole reward group. Otherwise the group is shown and each value,
   * label pair and the barcode are shown or hidden individually.
   */
  public void bindRewardCard(ConfigManager2 configManager, ApplicationResult result) {
    DisclosureInfo disclosureInfo = result.getDisclosureInfo();
    if (disclosureInfo == null) {
      rewardGroup.setVisibility(View.GONE);
    } else {
      rewardGroup.setVisibility(View.VISIBLE);

      String rewardCodeText = disclosureInfo.getRewardCode();
      String expirationDateText = disclosureInfo.getExpirationDate();
      String serialNumberText = disclosureInfo.getSerialNumber();
      String rewardNumberText = disclosureInfo.getRewardNumber();

      // Empty values hide both the label and the value. Non-empty ones only set the text, so their
      // visibility is left as it was.
      setOptionalValue(rewardCodeText, rewardCodeLabel, rewardCode);
      setOptionalValue(expirationDateText, expirationDateLabel, expirationDate);
      setOptionalValue(serialNumberText, serialNumberLabel, serialNumber);
      setTextOrHide(rewardNumberText, rewardNumber);

      String barcodeType = configManager.getBusinessRules().getRule("constants", "fpdBarcodeType");
      // The barcode is drawn from the reward number, and only when the configured type is
      // non-empty and supported and the number is non-empty.
      if (isBarcodeReady(barcodeType, rewardNumberText)) {
        barcodeView.setBarcodeByTypeName(rewardNumberText, barcodeType);
        barcodeView.setVisibility(View.VISIBLE);
      } else {
        barcodeView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * An empty temporary credit line (getTimestamp) hides the temp limit row and its label. Otherwise both are made visible again,
   * so rebinding with a value restores them.
   */
  public void bindCardDetails(ConfigManager2 configManager, ApplicationResult result) {
    creditLimit.setText(ViewAccessibility.normalizeCurrency(result.getCreditLine()));
    if (TextUtils.isEmpty(result.getTimestamp())) {
      tempLimit.setVisibility(View.GONE);
      tempLimitLabel.setVisibility(View.GONE);
    } else {
      tempLimit.setText(ViewAccessibility.normalizeCurrency(result.getTimestamp()));
      tempLimit.setVisibility(View.VISIBLE);
      tempLimitLabel.setVisibility(View.VISIBLE);
    }

    // The button is shown whenever getOfferList returns non-null, even if the list is empty.
    if (result.getOfferList() == null) {
      riskPricingButton.setVisibility(View.GONE);
    } else {
      riskPricingButton.setVisibility(View.VISIBLE);
    }
    // Account info runs before the reward card, but the two touch separate views, so the order
    // only matters for readability.
    bindAccountInfo(result);

    bindRewardCard(configManager, result);
  }

  /**
   * With offers present, each of the number, CVV and date rows is shown only if its value is
   * non-empty. Without offers, all six views are hidden.
   */
  public void bindAccountInfo(ApplicationResult result) {
    OfferList offers = result.getOffers();
    if (offers != null) {
      String number = offers.getAccountNumber();
      if (!TextUtils.isEmpty(number)) {
        Matcher m = cardNumberPattern.matcher(number);
        // Only the first run of sixteen digits is spaced, for example 1234567812345678 becomes
        // 1234 5678 1234 5678. A shorter number is left unchanged.
        number = m.replaceFirst("$1 $2 $3 $4");
      }
      setOptionalText(accountNumber, accountNumberLabel, number);
      setOptionalText(cvv, cvvLabel, offers.getCvv());

      String date = offers.getExpirationDate();
      // Converts a yyyyMMdd date to MM/dd/yyyy. If parsing throws, the exception is swallowed and
      // date keeps its raw value, which is then displayed.
      try {
        if (!TextUtils.isEmpty(date)) {
          Date _d = compactDateFormat.parse(date);
          if (_d == null) {
            date = "";
          } else {
            date = displayDateFormat.format(_d);
          }
        }
      } catch (Throwable ignore) {
      }
      setOptionalText(validText, validLabel, date);
    } else {
      accountNumberLabel.setVisibility(View.GONE);
      accountNumber.setVisibility(View.GONE);
      cvvLabel.setVisibility(View.GONE);
      cvv.setVisibility(View.GONE);
      validLabel.setVisibility(View.GONE);
      validText.setVisibility(View.GONE);
    }
  }

  /**
   * Unlike setOptionalValue, this also makes both views visible again when the text is non-empty,
   * so rebinding restores rows that were hidden earlier.
   */
  public static void setOptionalText(TextView target, TextView label, String text) {
    if (TextUtils.isEmpty(text)) {
      target.setVisibility(View.GONE);
      label.setVisibility(View.GONE);
    } else {
      target.setVisibility(View.VISIBLE);
      label.setVisibility(View.VISIBLE);
      target.setText(text);
    }
  }

  /**
   * hasPendingOffers chooses between the continue and the close content. firstTime chooses the
   * secondary style over the outline style.
   */
  public void bindContinueButton(ConfigManager2 configManager, boolean hasPendingOffers, boolean firstTime) {
    ContentItem item = configManager.getContent("apply", "approval", hasPendingOffers ? "continueButton" : "closeButton");
    if (firstTime) {
      item.applySecondaryStyle(callToActionButton);
    } else {
      item.applyOutlineStyle(callToActionButton);
    }
  }

  /**
   * The first view is the label and the second is the value. An empty value hides both, and a
   * non-empty value only sets its text.
   */
  public final void setOptionalValue(String value, TextView text, TextView view) {
    if (TextUtils.isEmpty(value)) {
      text.setVisibility(View.GONE);
      view.setVisibility(View.GONE);
    } else {
      view.setText(value);
    }
  }

  /**
   * Hides the view for empty or null text. Otherwise it sets the text and leaves visibility
   * unchanged.
   */
  public final void setTextOrHide(String text, TextView view) {
    if (TextUtils.isEmpty(text)) {
      view.setVisibility(View.GONE);
    } else {
      view.setText(text);
    }
  }

  /**
   * The emptiness check comes first so that isSupportedBarcodeType never lowercases a null type.
   */
  public final boolean isBarcodeReady(String barcodeType, String text) {
    return !TextUtils.isEmpty(barcodeType) && isSupportedBarcodeType(barcodeType) && !TextUtils.isEmpty(text);
  }

  public final boolean isSupportedBarcodeType(String barcodeType) {
    // Matching ignores case, so QR is accepted. Any name outside these nine cases, such as ean13,
    // returns false.
    switch (barcodeType.toLowerCase()) {
      case "qr":
      case "code39":
      case "code128":
      case "itf":
      case "pdf417":
      case "coupon1d":
      case "coupon2d":
      case "upc":
      case "datamatrix":
        return true;
    }

    return false;
  }
}
