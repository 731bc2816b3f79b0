/*
 * Builds the apply interstitial screen from configured content. The constructor inflates the
 * layout, binds every view and forwards each click to the ApplyPresenter listener; clicks are
 * ignored while no listener is set. bindContent then reads the applyInterstitialBanner feature
 * flag, shows either the top banner or the text header, and fills the three cards, the four
 * features, the buttons and the legal text. bindBanner depends on that flag, so it must run after
 * bindContent, and getDiscountAgreementDialog depends on text stored by bindButtons.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.obrito.plugin.model.SypiBanner;

@SuppressWarnings("WeakerAccess")
public class ApplyInterstitialView extends RelativeLayout {

    public ViewGroup titleGroup;
    public TextView titleView;
    public ImageView cardArt;
    public ImageView topBanner;
    public ViewGroup topCardGroup;
    public ViewGroup midCardGroup;
    public ViewGroup botCardGroup;
    public TextView topCardTitleView;
    public TextView topCardSubtitleView;
    public TextView midCardTitleView;
    public TextView midCardSubtitleView;
    public TextView botCardTitleView;
    public TextView botCardSubtitleView;

    public TextView headerTitleView;
    public TextView headerSubtitleView;
    public TextView oneTitleView;
    public TextView oneLabelView;
    public TextView twoTitleView;
    public TextView twoLabelView;
    public TextView threeTitleView;
    public TextView threeLabelView;
    public TextView fourTitleView;
    public TextView fourLabelView;
    public TextView privacyLabel;
    public AppCompatButton applyButton;
    public AppCompatButton loginButton;
    public AppCompatButton termsButton;
    public AppCompatButton privacyButton;
    public AppCompatButton discountAgreementButton;
    public AppCompatButton accessibilityButton;

    public ApplyPresenter listener;
    /**
     * Set only in bindContent; until then it is false, and bindBanner takes the card-art path.
     */
    public boolean applyInterstitialBanner;
    /**
     * Stored by bindButtons and read by getDiscountAgreementDialog, which fails if it is called
     * before bindButtons.
     */
    public ContentItem discountAgreementText;
    public View dividerButtons;
    public View dividerTerms;

    public ApplyInterstitialView(Context context) {
        super(context);
        initLayout();
    }

    private void setBtnDiscountAgreementVisibility(String discountText) {
        // The button is shown only when the agreement text is neither null nor empty.
        if (TextUtils.isEmpty(discountText)) {
            discountAgreementButton.setVisibility(GONE);
        } else {
            discountAgreementButton.setVisibility(VISIBLE);
        }
    }

    private void setCardImage(String imageUrlText) {
        // The loading-card drawable shows until the image arrives.
        ImageLoader.loadImageWithPlaceholder(imageUrlText, cardArt, R.drawable.sypi_ic_loading_card);
    }

    private void setTopBanner(SypiBanner topBannerUrlText) {
        ImageLoader.loadImage(topBannerUrlText.getImageUrl(), topBanner);
        // The banner is an image only, so its accessibility label becomes the content description.
        topBanner.setContentDescription(topBannerUrlText.getAccessibilityLabel());
    }

    /**
     * Click target for the syncb privacy link inside privacyLabel. It forwards to
     * onBankPrivacyTapped, unlike privacyButton, which calls onPrivacyTapped.
     */
    public final ClickableSpan privacyLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onBankPrivacyTapped();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the underline is switched off here; the link colour comes from the colour
            // passed to applySpan in bindLegalText.
            ds.setUnderlineText(false);
        }
    };

    public final void onApplyClicked(View v) {
        if (listener != null) {
            listener.showInterstitial();
        }
    }

    public final void initLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is attached to this RelativeLayout, so bindViews can find its children on
        // this view.
        inflater.inflate(R.layout.sypi_apply_interstitial, this, true);

        bindViews();
        applyButton.setOnClickListener(this::onApplyClicked);
        loginButton.setOnClickListener(this::onLoginClicked);
        // Tapping the third feature's description goes to onTermsTapped; bindFeatures gives that
        // label a link-out icon to match.
        threeLabelView.setOnClickListener(this::onFeatureClicked);

        termsButton.setOnClickListener(this::onTermsClicked);
        privacyButton.setOnClickListener(this::onPrivacyClicked);
        discountAgreementButton.setOnClickListener(this::onDiscountAgreementClicked);
        accessibilityButton.setOnClickListener(this::onAccessibilityClicked);
    }

    public final void onFeatureClicked(View view) {
        if (listener != null) {
            listener.onTermsTapped();
        }
    }

    public final void onLoginClicked(View view) {
        if (listener != null) {
            listener.onLoginTapped();
        }
    }

    public final void onTermsClicked(View view) {
        if (listener != null) {
            listener.onTermsOfUseTapped();
        }
    }

    public final void onPrivacyClicked(View view) {
        if (listener != null) {
            listener.onPrivacyTapped();
        }
    }

    public final void onDiscountAgreementClicked(View view) {
        if (listener != null) {
            listener.onExclusionsTapped();
        }
    }

    public final void onAccessibilityClicked(View view) {
        if (listener != null) {
            listener.onAccessibilityTapped();
        }
    }

    public DialogFragment getDiscountAgreementDialog() {
        // Fails with a null reference if bindButtons has not stored discountAgreementText yet.
        return DiscountAgreementDialog.newInstance(discountAgreementText.getValue(), discountAgreementText.getAccessibilityLabel());
    }

    public final void bindViews() {
        titleGroup = findViewById(R.id.titleGroup);
        titleView = findViewById(R.id.tvTitle);
        cardArt = findViewById(R.id.cardArt);
        topBanner = findViewById(R.id.topBanner);
        topCardGroup = findViewById(R.id.topCardGroup);
        midCardGroup = findViewById(R.id.midCardGroup);
        botCardGroup = findViewById(R.id.botCardGroup);
        topCardTitleView = findViewById(R.id.tvTopCard);
        topCardSubtitleView = findViewById(R.id.tvTopCardSubtitle);
        midCardTitleView = findViewById(R.id.tvMidCard);
        midCardSubtitleView = findViewById(R.id.tvMidCardSubtitle);
        botCardTitleView = findViewById(R.id.tvBotCard);
        botCardSubtitleView = findViewById(R.id.tvBotCardSubtitle);
        headerTitleView = findViewById(R.id.tvHeader);
        headerSubtitleView = findViewById(R.id.tvSubtitle);
        oneTitleView = findViewById(R.id.tvOne);
        oneLabelView = findViewById(R.id.tvOneLabel);
        twoTitleView = findViewById(R.id.tvTwo);
        twoLabelView = findViewById(R.id.tvTwoLabel);
        threeTitleView = findViewById(R.id.tvThree);
        threeLabelView = findViewById(R.id.tvThreeLabel);
        fourTitleView = findViewById(R.id.tvFour);
        fourLabelView = findViewById(R.id.tvFourLabel);
        privacyLabel = findViewById(R.id.privacyLabel);
        applyButton = findViewById(R.id.btnApply);
        loginButton = findViewById(R.id.btnLogin);
        termsButton = findViewById(R.id.btnTerms);
        privacyButton = findViewById(R.id.btnPrivacy);
        discountAgreementButton = findViewById(R.id.btnDiscountAgreement);
        accessibilityButton = findViewById(R.id.btnAccessibility);

        // Both are hidden until bindContent shows exactly one of them, depending on the banner
        // flag.
        titleGroup.setVisibility(GONE);
        topBanner.setVisibility(GONE);

        dividerTerms = findViewById(R.id.dividerTerms);
        dividerButtons = findViewById(R.id.dividerButtons);
    }

    public final void bindFeatures(ConfigManager2 contentManager) {
        ContentItem item = contentManager.getContent("apply", "interstitial", "secondaryHeaderTitle");
        item.applyDefaultStyle(headerTitleView);
        item = contentManager.getContent("apply", "interstitial", "secondaryHeaderSubtitle");
        item.applyDefaultStyle(headerSubtitleView);
        item = contentManager.getContent("apply", "interstitial", "oneTitle");
        // Feature titles take only the text colour, while descriptions get the full default style.
        item.applyTextColor(oneTitleView);
        item = contentManager.getContent("apply", "interstitial", "oneDescription");
        item.applyDefaultStyle(oneLabelView);
        item = contentManager.getContent("apply", "interstitial", "twoTitle");
        item.applyTextColor(twoTitleView);
        item = contentManager.getContent("apply", "interstitial", "twoDescription");
        item.applyDefaultStyle(twoLabelView);
        item = contentManager.getContent("apply", "interstitial", "threeTitle");
        item.applyTextColor(threeTitleView);
        item = contentManager.getContent("apply", "interstitial", "threeDescription");
        item.applyDefaultStyle(threeLabelView);
        // The link-out icon is tinted with the configured link colour and placed at the end of the
        // third description.
        Drawable linkOut = getResources().getDrawable(R.drawable.sypi_linkout, getContext().getTheme());
        linkOut.setTint(contentManager.getStyles().getLinkColor());
        threeLabelView.setCompoundDrawablesWithIntrinsicBounds(null, null, linkOut, null);
        item = contentManager.getContent("apply", "interstitial", "fourTitle");
        item.applyTextColor(fourTitleView);
        item = contentManager.getContent("apply", "interstitial", "fourDescription");
        item.applyDefaultStyle(fourLabelView);
    }

    public final void bindButtons(ConfigManager2 contentManager) {
        ContentItem item = contentManager.getContent("apply", "interstitial", "discountAgreementText");
        // Kept for the discount agreement dialog and used below to decide the button's visibility.
        discountAgreementText = item;

        item = contentManager.getContent("apply", "interstitial", "continueButton");
        item.applyOutlineStyle(applyButton);
        item = contentManager.getContent("apply", "interstitial", "loginButton");
        item.applyDisabledStyle(loginButton);

        item = contentManager.getContent("apply", "interstitial", "privacyButton");
        item.applyPrimaryStyle(privacyButton);
        item = contentManager.getContent("apply", "interstitial", "termsButton");
        item.applyPrimaryStyle(termsButton);
        item = contentManager.getContent("apply", "interstitial", "discountAgreementButton");
        item.applyPrimaryStyle(discountAgreementButton);
        item = contentManager.getContent("apply", "interstitial", "accessibilityButton");
        item.applyPrimaryStyle(accessibilityButton);

        // OR-ing the underline flag keeps the other paint flags already set on each button.
        termsButton.setPaintFlags(termsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyButton.setPaintFlags(privacyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        accessibilityButton.setPaintFlags(accessibilityButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        discountAgreementButton.setPaintFlags(discountAgreementButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setBtnDiscountAgreementVisibility(discountAgreementText.getValue());

        bindLegalText(contentManager);
    }

    public final void bindLegalText(ConfigManager2 contentManager) {
        FormStyle styles = contentManager.getStyles();
        ContentItem label = contentManager.getContent("apply", "interstitial", "legalBottom");
        ContentItem syncbPrivacy = contentManager.getContent("apply", "interstitial", "syncbPrivacyLinkText");
        ContentItem clientPrivacy = contentManager.getContent("apply", "interstitial", "clientPrivacyLinkText");

        String labelText = label.getValue();
        // Empty legal text hides the label and returns early, so no placeholders are replaced and
        // no span is applied.
        if (TextUtils.isEmpty(labelText)) {
            privacyLabel.setVisibility(GONE);
            return;
        }
        String companyName = contentManager.getCompanyName();
        // replace is a literal substitution of the company name for every occurrence.
        String replaceCmpy = labelText.replace("official_company_name", companyName);
        String syncbValue = syncbPrivacy.getValue();
        String clientValue = clientPrivacy.getValue();

        final String kSyncbPlaceholder = "syncb_privacy_link_text";
        final String KclientPlaceholder = "client_privacy_link_text";
        int clientPlaceIx = replaceCmpy.indexOf(KclientPlaceholder);
        clientValue.length();

        // The client placeholder is replaced before the syncb position is searched, so the span
        // offsets refer to the final text. Example: "See client_privacy_link_text or
        // syncb_privacy_link_text" with "Client Policy" becomes "See Client Policy or
        // syncb_privacy_link_text". Here syncb sits at 21, and with "Bank Policy" (11 chars) the
        // span runs from 21 to 32, over "Bank Policy".
        replaceCmpy = replaceCmpy.replaceAll(KclientPlaceholder, clientValue);

        int syncbPlaceIx = replaceCmpy.indexOf(kSyncbPlaceholder);
        int syncbEndIx = syncbPlaceIx + syncbValue.length();

        replaceCmpy = replaceCmpy.replaceAll(kSyncbPlaceholder, syncbValue);

        // Only the Synchrony privacy link is made clickable
        privacyLabel.setTextColor(styles.getOnBackgroundColor());
        privacyLabel.setText(replaceCmpy);

        int linkColor = styles.getLinkColor();
        // A label without the syncb placeholder gets plain text with no clickable span; only the
        // first occurrence is linked.
        if (syncbPlaceIx >= 0) {
            ConfigManager2.applySpan(privacyLabel, syncbPlaceIx, syncbEndIx, linkColor, privacyLinkSpan);
        }

        privacyLabel.setVisibility(VISIBLE);
    }

    public void bindContent(ConfigManager2 contentManager) {
        // The feature flag defaults to false, which means the text header path.
        applyInterstitialBanner = contentManager.getFeatures().getBoolean("applyInterstitialBanner", false);

        FormStyle styles = contentManager.getStyles();
        styles.applyBackground(this);
        styles.applyPrimaryBackground(titleGroup);

        styles.applyQuaternaryBackground(dividerTerms);
        styles.applyQuaternaryBackground(dividerButtons);

        // Banner mode leaves the header title text unset; bindBanner fills the banner image later.
        if (applyInterstitialBanner) {
            topBanner.setVisibility(VISIBLE);
        } else {
            bindHeader(contentManager);
            titleGroup.setVisibility(VISIBLE);
        }

        bindCardSections(contentManager);
        bindFeatures(contentManager);
        bindButtons(contentManager);
    }

    public final void bindHeader(ConfigManager2 contentManager) {
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(contentManager.getContent("apply", "interstitial", "headerTitle").getValue());
        spannableStringBuilder.append("\n");
        int start = spannableStringBuilder.length();
        String headerSub = contentManager.getContent("apply", "interstitial", "headerSubtitle").getValue();
        spannableStringBuilder.append(headerSub);
        // Only the subtitle part is bold. Example: "Apply" plus "\n" puts start at 6, so the bold
        // runs from 6 to the end; EXCLUSIVE_INCLUSIVE means text appended later would also be
        // bold.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(spannableStringBuilder);
    }

    public final void bindCardSections(ConfigManager2 contentManager) {
        FormStyle styles = contentManager.getStyles();

        Resources resources = getResources();

        // SECTION 1
        int colorId = contentManager.getStyles().getPrimaryColor();

        // this bullet will be use on the top card
        GradientDrawable bulletBg = (GradientDrawable) resources.getDrawable(R.drawable.sypi_bullet_bg);
        // Drawables from one resource share state. Mutating first keeps the color filter from
        // changing other users of sypi_bullet_bg. This instance backs the top card title; the
        // other cards get their own.
        bulletBg.mutate();

        bulletBg.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);

        ContentItem value = contentManager.getContent("apply", "interstitial", "topCardTitle");
        // Each card is hidden when its title is empty; its subtitle and description are then never
        // read.
        if (TextUtils.isEmpty(value.getValue())) {
            topCardGroup.setVisibility(GONE);
        } else {
            topCardTitleView.setText(buildCardText(contentManager, "topCardTitle", "topCardSubtitle"));
            topCardTitleView.setBackground(bulletBg);

            value = contentManager.getContent("apply", "interstitial", "topCardDescription");
            value.applyLinkStyle(topCardSubtitleView);
            styles.applySurfaceBackground(topCardSubtitleView);

        }
        value = contentManager.getContent("apply", "interstitial", "middleCardTitle");
        if (TextUtils.isEmpty(value.getValue())) {
            midCardGroup.setVisibility(GONE);
        } else {
            midCardTitleView.setText(buildCardText(contentManager, "middleCardTitle", "middleCardSubtitle"));
            // The middle and bottom cards each get a freshly mutated bullet, so the three
            // backgrounds do not share tint state.
            midCardTitleView.setBackground(newBulletBg(resources, colorId));

            value = contentManager.getContent("apply", "interstitial", "middleCardDescription");
            value.applyLinkStyle(midCardSubtitleView);
            styles.applySurfaceBackground(midCardSubtitleView);
        }
        value = contentManager.getContent("apply", "interstitial", "bottomCardTitle");
        if (TextUtils.isEmpty(value.getValue())) {
            botCardGroup.setVisibility(GONE);
        } else {
            botCardTitleView.setText(buildCardText(contentManager, "bottomCardTitle", "bottomCardSubtitle"));
            botCardTitleView.setBackground(newBulletBg(resources, colorId));

            value = contentManager.getContent("apply", "interstitial", "bottomCardDescription");
            value.applyLinkStyle(botCardSubtitleView);
            styles.applySurfaceBackground(botCardSubtitleView);
        }
    }

    private Drawable newBulletBg(Resources resources, int colorId) {
        // mutate gives this drawable its own state, so the colour filter does not change other
        // drawables loaded from sypi_bullet_bg.
        Drawable bg = resources.getDrawable(R.drawable.sypi_bullet_bg).mutate();
        bg.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        return bg;
    }

    public final SpannableStringBuilder buildCardText(ConfigManager2 contentManager, String key1, String key2) {
        ContentItem value = contentManager.getContent("apply", "interstitial", key1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value.getValue());
        // Example: title "Save" gets title_1 over 0 to 4. After the "\n", start is 5 and subtitle
        // "Today" gets title_3 over 5 to 10. The on-primary colour then covers all 10 characters.
        spannableStringBuilder.setSpan(new TextAppearanceSpan(getContext(), R.style.sypi_title_1), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("\n");
        int start = spannableStringBuilder.length();
        value = contentManager.getContent("apply", "interstitial", key2);
        spannableStringBuilder.append(value.getValue());
        spannableStringBuilder.setSpan(new TextAppearanceSpan(getContext(), R.style.sypi_title_3), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int onPrimary = contentManager.getStyles().getOnPrimaryColor();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(onPrimary), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public void setListener(ApplyPresenter listener) {
        this.listener = listener;
    }

    public void bindBanner(BannerManager bannerHelper) {
        if (applyInterstitialBanner) {
            // In banner mode the top banner comes from the apply_interstitial_page_top search;
            // otherwise the account page banner's image goes into the card art. A null banner
            // leaves the view as it is.
            SypiBanner bannerDO = bannerHelper.searchBanners("apply_interstitial_page_top", null, true);
            if (bannerDO != null) {
                setTopBanner(bannerDO);
            }
        } else {
            SypiBanner bannerDO = bannerHelper.getAccountPageBanner();
            if (bannerDO != null) {
                setCardImage(bannerDO.getImageUrl());
            }
        }
    }

}
