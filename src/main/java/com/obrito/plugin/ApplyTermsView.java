/*
 * Builds the screen where an applicant reads credit terms, ticks the acceptance boxes and submits,
 * then shows a processing state. The view inflates its layout, looks up its children, and wires
 * checkbox, button and link-span callbacks to the presenter held in listener. setListener must run
 * before applyStrings, because applyStrings reads the product name from the presenter without a
 * null check. applyStrings styles the children, reads the secondary-disclosure feature flag, then
 * builds the linked acceptance text and, when that flag is on, a second linked disclosure.
 * setSubmissionVisible swaps the terms and accept groups for the submission group, and canGoBack
 * reports false while that group shows.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.model.SypiBanner;

import java.util.Locale;

/**
 * The View that displays the application terms.
 * <p>
 * Manages the UI for the initial state of the apply flow, where the user sees
 * the card art and agrees to terms, and the final state where the application
 * is submitted.
 */
public class ApplyTermsView extends FrameLayout {
    public TextView titleView;
    public TextView cardArtTitleView;
    public TextView cardArtBodyView;
    public TextView acceptLabelView;
    public TextView progressMessage;
    public ProgressBar progressBar;
    public ProgressBar applyProgressBar;
    public WebView webView;
    public TextView disclosureLabelView;
    public AppCompatCheckBox acceptCheckBox;
    public AppCompatCheckBox termsCheckBox;

    public AppCompatButton callToActionButton;
    public AppCompatButton downloadButton;
    public ImageView cardArtImage;
    public ViewGroup termsGroup;
    public ViewGroup submissionGroup;
    public ViewGroup acceptGroup;

    /**
     * Kept as fields as well as being registered on the checkboxes in initViews. Each recomputes
     * the submit button state, then reports the box's new checked value to the presenter.
     */
    public CompoundButton.OnCheckedChangeListener acceptChangeListener;
    public CompoundButton.OnCheckedChangeListener termsChangeListener;

    /**
     * Receives every click and tracking callback. All callbacks check it for null except
     * applyStrings, which needs it set.
     */
    public ApplyTermsPresenter listener;

    public WebViewHelper.ProgressWebChromeClient webChromeClient;
    /**
     * Set from the applySecondaryDisclosure feature flag in applyStrings. When true, the second
     * checkbox and its label are shown and must also be checked before submit is enabled.
     */
    public boolean secondarySignatureEnabled = false;

    public final ClickableSpan backSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onDownloadTermsClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super also skips the base span's link colouring, so the
            // link colour comes only from what applySpan applies.
            ds.setUnderlineText(false);
        }
    };

    public final ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onCreditTermsClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public final ClickableSpan electronicConsentSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onElectronicConsentClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };
    public final ClickableSpan disclosuresSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onApplicationDisclosureClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public final ClickableSpan secondarySignatureSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onApplicationsClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    /**
     * Constructs a new ApplyTermsView.
     *
     * @param context The context to build the view from.
     */
    public ApplyTermsView(Context context) {
        super(context);
        // Runs in the constructor so every child field is populated before any other method
        // touches it.
        initViews();
    }

    private void setApplySecondarySignatureUIState(ConfigManager2 configManager) {
        if (secondarySignatureEnabled) {
            ContentItem applyLabel = configManager.getContent("apply", "terms",
                    "applicationSecondarySignature");
            ContentItem secondaryLinkText =
                    configManager.getContent("apply", "terms", "applicationSecondaryLinkText");
            String phoneNumber =
                    configManager.getBusinessRules().getConstantValue("constants", "phoneNumber",
                            "customerService");
            String companyName = configManager.getInstance().getInstanceValue("officialCompanyName");

            String secondarySignatureValue =
                    applyLabel.getValue().replace(applyLabel.getKey(), companyName);
            String secondarySignatureKey = secondaryLinkText.getKey();
            // The start comes from the key's position, but the end uses the replacement text's
            // length, because the span is applied to the text after the key is replaced.
            int secondarySignatureStartIndex = secondarySignatureValue.indexOf(secondarySignatureKey);
            int secondarySignatureEndIndex = secondarySignatureStartIndex +
                    secondaryLinkText.getValue().length();

            secondarySignatureValue = secondarySignatureValue.replace(secondarySignatureKey,
                    secondaryLinkText.getValue());
            secondarySignatureValue = secondarySignatureValue.replace(
                    "customer_service_phone_number", phoneNumber);

            // The style is applied before setText, and the clickable span is added last so it
            // attaches to the final text.
            applyLabel.applyLinkStyle(disclosureLabelView);
            termsCheckBox.setVisibility(VISIBLE);
            disclosureLabelView.setVisibility(VISIBLE);
            disclosureLabelView.setText(secondarySignatureValue);
            disclosureLabelView.setContentDescription(secondarySignatureValue);
            termsCheckBox.setContentDescription(secondarySignatureValue);

            int linkColor = configManager.getStyles().getLinkColor();
            ConfigManager2.applySpan(disclosureLabelView, secondarySignatureStartIndex,
                    secondarySignatureEndIndex, linkColor, secondarySignatureSpan);
        } else {
            // With the flag off, both views are removed from layout, and updateSubmitState ignores
            // the second checkbox.
            termsCheckBox.setVisibility(GONE);
            disclosureLabelView.setVisibility(GONE);
        }
    }

    public final void initViews() {
        // Fills the parent. Inflating with attachToRoot true adds the layout's children directly
        // to this FrameLayout, so findViewById can then reach them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_terms, this, true);
        findViews();
        WebViewHelper.configureWebView(this, webView,
                false);
        // The client gets termsGroup so it can ask that group to lay out again once a page
        // finishes loading.
        TermsWebViewClient termsClient = new TermsWebViewClient(false);
        termsClient.parentView = termsGroup;
        // webChromeClient is created in findViews, so this call must come after findViews or it
        // would pass null.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(termsClient);

        acceptChangeListener = (buttonView, isChecked) -> {
            updateSubmitState();

            if (listener != null) {
                listener.trackCreditTerms(acceptCheckBox.isChecked());
            }
        };
        termsChangeListener = (buttonView, isChecked) -> {
            updateSubmitState();

            if (listener != null) {
                listener.trackSecondaryDisclosure(termsCheckBox.isChecked());
            }
        };
        acceptCheckBox.setOnCheckedChangeListener(acceptChangeListener);
        termsCheckBox.setOnCheckedChangeListener(termsChangeListener);
        // Button clicks forward to onSubmitClicked and onDownloadClicked, which only reach the
        // presenter when one is set.
        callToActionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubmitClicked(v);
                    }
                });
        downloadButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownloadClicked(v);
                    }
                });
    }

    public Boolean isTermsAccepted() {
        // Returns false instead of failing if views have not been looked up yet.
        if (acceptCheckBox == null) {
            return false;
        } else {
            return acceptCheckBox.isChecked();
        }
    }

    /**
     * Controls the behavior of the back button in the final state
     * (the webView).
     */
    public void goBack() {
        webView.goBack();
    }

    /**
     * Indicates whether the web view can navigate back.
     *
     * @return false while the submission state is visible, otherwise whether the web view can go back.
     */
    public boolean canGoBack() {
        // While the submission group shows, back is not routed to the web view, even if it has
        // history.
        if (submissionGroup.getVisibility() == VISIBLE) {
            return false;
        } else {
            return webView.canGoBack();
        }
    }

    public final void updateSubmitState() {
        boolean isEnabled;
        // With the secondary disclosure on, both boxes are required. Otherwise only the acceptance
        // box counts.
        if (secondarySignatureEnabled) {
            isEnabled = acceptCheckBox.isChecked() && termsCheckBox.isChecked();
        } else {
            isEnabled = acceptCheckBox.isChecked();
        }
        callToActionButton.setEnabled(isEnabled);
    }

    /**
     * Restore the checkbox to previous state, if the terms and conditions checkbox is checked, it'll
     * stay checked, otherwise it will be as before.
     *
     * @param enable boolean indicating if the checkbox is checked.
     */
    public void setIsTermsAndConditionsCheck(Boolean enable) {
        if (acceptCheckBox == null) {
            return;
        } else {
            // CompoundButton fires its change listener only when the state actually changes. A
            // real change therefore also re-runs updateSubmitState and sends a tracking call to
            // the presenter.
            acceptCheckBox.setChecked(enable);
        }
    }


    public final void onSubmitClicked(View view) {
        if (listener != null) {
            // Only notifies the presenter. Switching to the submission state is done through
            // setSubmissionVisible.
            listener.showApprovalState();
        }
    }

    public final void onDownloadClicked(View view) {
        if (listener != null) {
            listener.onDownloadTermsClick();
        }
    }

    /**
     * Set the text styles for a Header TextView
     *
     * @param header        TextView to be styled
     * @param configManager The local instance of ConfigManager to capture strings and colors
     */
    public void styleProcessingHeader(TextView header, ConfigManager2 configManager) {
        // Styles the header with the processing headerTitle item, which differs from the terms
        // headerTitle used in styleHeader.
        configManager.getContent("apply", "processing",
                        "headerTitle")
                .applyLinkStyle(header);
    }

    public final void findViews() {
        progressMessage = findViewById(R.id.progressMessage);
        progressBar = findViewById(R.id.progressBar);
        termsGroup = findViewById(R.id.termsGroup);
        callToActionButton = findViewById(R.id.btnCallToAction);
        submissionGroup = findViewById(R.id.submissionGroup);
        applyProgressBar = findViewById(R.id.applyProgressBar);
        titleView = findViewById(R.id.tvTitle);
        cardArtTitleView = findViewById(R.id.tvCardArtTitle);
        cardArtBodyView = findViewById(R.id.tvCardArtBody);
        cardArtImage = findViewById(R.id.imgCardArt);
        acceptCheckBox = findViewById(R.id.cbAccept);
        downloadButton = findViewById(R.id.btnDownload);
        acceptLabelView = findViewById(R.id.tvAcceptLabel);
        termsCheckBox = findViewById(R.id.cbTermsAgree);
        disclosureLabelView = findViewById(R.id.tvDisclosureLabel);
        // The chrome client is made here and given the web progress bar, so initViews can attach
        // it to the web view.
        webChromeClient = new WebViewHelper.ProgressWebChromeClient();
        webChromeClient.setProgressBar(findViewById(R.id.webProgressBar));
        webView = findViewById(R.id.sypi_web_view);
        acceptGroup = findViewById(R.id.acceptGroup);
    }

    public void setUpperCaseText(TextView label, String value) {
        // Locale.US keeps the upper-casing independent of the device locale, so letters such as i
        // are not converted by language-specific rules.
        label.setText(value.toUpperCase(Locale.US));
    }

    /**
     * Applies localized labels and links to the Terms and Conditions checkboxes.
     *
     * @param configManager The local instance of ConfigManager to capture strings and colors
     */
    public void applyTermsLinks(ConfigManager2 configManager) {
        ContentItem applyLabel =
                configManager.getContent("apply", "terms", "applicantSignature");
        ContentItem termsLink = configManager.getContent("apply", "terms",
                "termsLinkText");
        ContentItem electronicLink =
                configManager.getContent("apply", "terms",
                        "electronicConsentLinkText");
        ContentItem applyDisclosure =
                configManager.getContent("apply", "terms",
                        "applicationDisclosuresLinkText");

        String acceptLabelValue = applyLabel.getValue();
        // An empty label stops everything here, including the secondary disclosure setup at the
        // end, so both labels keep their previous state.
        if (TextUtils.isEmpty(acceptLabelValue)) {
            return;
        }

        String creditTermsText = termsLink.getValue();
        String electronicConsentLinkText = electronicLink.getValue();
        String applyDisclosureText = applyDisclosure.getValue();

        int creditTermsStartIndex = acceptLabelValue.indexOf("terms_and_conditions_link_text");
        int creditTermsEndIndex = creditTermsStartIndex
                + creditTermsText.length();
        acceptLabelValue = acceptLabelValue.replace("terms_and_conditions_link_text",
                creditTermsText);
        int electronicLinkStartIndex = acceptLabelValue.indexOf("consent_to_electronic_communications_link_text");
        int electronicLinkEndIndex = electronicLinkStartIndex + electronicConsentLinkText.length();
        acceptLabelValue = acceptLabelValue.replace("consent_to_electronic_communications_link_text",
                electronicConsentLinkText);

        int applyDisclosureStartIndex = acceptLabelValue.indexOf("application_disclosures_link_text");
        int applyDisclosureEndIndex = applyDisclosureStartIndex + applyDisclosureText.length();
        acceptLabelValue = acceptLabelValue.replace("application_disclosures_link_text",
                applyDisclosureText);
        // The label style is applied before the text and spans are set.
        applyLabel.applyLinkStyle(acceptLabelView);
        acceptLabelView.setText(acceptLabelValue);
        acceptLabelView.setContentDescription(acceptLabelValue);
        acceptCheckBox.setContentDescription(acceptLabelValue);

        // create clickable spans
        int linkColor = configManager.getStyles().getLinkColor();
        // The three spans route taps to the credit terms, electronic consent and application
        // disclosure callbacks on the presenter.
        ConfigManager2.applySpan(acceptLabelView, creditTermsStartIndex,
                creditTermsEndIndex, linkColor, termsSpan);
        ConfigManager2.applySpan(acceptLabelView, electronicLinkStartIndex,
                electronicLinkEndIndex, linkColor, electronicConsentSpan);
        ConfigManager2.applySpan(acceptLabelView, applyDisclosureStartIndex,
                applyDisclosureEndIndex, linkColor, disclosuresSpan);
        // Runs last, after secondarySignatureEnabled has been set by applyStrings.
        setApplySecondarySignatureUIState(configManager);
    }

    /**
     * Applies all localized text and styling to the UI elements of this view.
     *
     * @param configManager The local instance of ConfigManager to capture strings and colors
     */
    public void applyStrings(ConfigManager2 configManager) {
        FormStyle color = configManager.getStyles();
        color.applyBackground(this);
        color.applyIndeterminateTint(progressBar);
        color.applyProgressStyle(applyProgressBar);
        color.applyPrimaryCheck(acceptCheckBox);
        color.applyInsetDrawables(acceptCheckBox);
        color.applyPrimaryCheck(termsCheckBox);
        color.applyInsetDrawables(termsCheckBox);
        color.applyQuaternaryBackground(cardArtBodyView);
        color.applyOnBackgroundText(cardArtTitleView);
        color.applySurfaceBackground(acceptGroup);
        color.applyPrimaryButton(downloadButton);
        styleHeader(titleView, configManager);
        styleProcessingHeader(progressMessage, configManager);
        // Needs listener to be set already. The product name is shown upper-cased on the card art.
        setUpperCaseText(cardArtTitleView, listener.getProductDisplayName());
        // Must be read before applyTermsLinks and updateSubmitState, because both branch on this
        // flag. The default is false when the feature is absent.
        secondarySignatureEnabled = configManager.getFeatures().isEnabled("applySecondaryDisclosure", false);

        String downloadButtonString =
                configManager.getContent("apply", "terms", "downloadButton").getValue();
        downloadButton.setText(downloadButtonString);
        // Underline the button text.
        downloadButton.setPaintFlags(downloadButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Drawable icon = ResourcesCompat.getDrawable(getResources(),
                R.drawable.sypi_download_icon, getContext().getTheme());
        // The icon is tinted with the primary colour and placed at the start of the button, at its
        // intrinsic size.
        if (icon != null) {
            icon.setTint(color.getPrimaryColor());
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        configManager.getContent("apply", "terms", "disclaimerTitle")
                .applyQuaternaryStyle(cardArtBodyView);
        applyTermsLinks(configManager);
        configManager.getContent("apply", "terms", "continueButton")
                .applyOutlineStyle(callToActionButton);
        // Runs after the flag and labels are set, so the button reflects the current checkbox
        // state under the current rules.
        updateSubmitState();
    }

    /**
     * Sets the presenter that this view will notify of user interactions.
     *
     * @param listener The {@link ApplyTermsPresenter} to set.
     */
    public void setListener(ApplyTermsPresenter listener) {
        this.listener = listener;
    }

    /**
     * Toggles the visibility of the final submission state.
     *
     * @param visible Pass true to show the submission UI and hide the terms UI,
     *                or false to hide the submission UI and show the terms UI.
     */
    public void setSubmissionVisible(boolean visible) {
        if (visible) {
            termsGroup.setVisibility(GONE);
            acceptGroup.setVisibility(GONE);
            submissionGroup.setVisibility(VISIBLE);
            // The presenter is notified only when showing the submission state, not when returning
            // to the terms.
            if (listener != null) {
                listener.onSubmitProcessing();
            }
        } else {
            termsGroup.setVisibility(VISIBLE);
            acceptGroup.setVisibility(VISIBLE);
            submissionGroup.setVisibility(GONE);
        }
    }

    /**
     * Styles the terms header.
     *
     * @param header        The {@link TextView} to style.
     * @param configManager The local instance of ConfigManager to capture strings and colors
     */
    public void styleHeader(TextView header,
                            ConfigManager2 configManager) {
        configManager.getContent("apply", "terms", "headerTitle")
                .applyDefaultStyle(header);
    }

    /**
     * Loads the given url into the terms web view.
     *
     * @param url Url to be loaded
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Sets the credit card art for the apply screen.
     *
     * @param bannerData from which the ImageURL to be loaded is extracted
     */
    public void setCardArt(SypiBanner bannerData) {
        // A null banner leaves the current image and description unchanged.
        if (bannerData != null) {
            // The loading-card drawable is shown until the remote image loads.
            ImageLoader.loadImageWithPlaceholder(bannerData.getImageUrl(), cardArtImage, R.drawable.sypi_ic_loading_card);
            cardArtImage.setContentDescription(bannerData.getAccessibilityLabel());
        }
    }

    /**
     * A link-handling web client that also relays layout to a parent group once each page finishes
     * loading.
     */
    public static class TermsWebViewClient extends WebViewHelper.LinkHandlingWebViewClient {
        public ViewGroup parentView = null;

        public TermsWebViewClient(boolean supportsMailtoLink) {
            super(supportsMailtoLink);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (parentView != null) {
                // Asks the parent group to measure again, so its size follows the content of the
                // page just loaded.
                parentView.requestLayout();
            }
        }
    }
}
