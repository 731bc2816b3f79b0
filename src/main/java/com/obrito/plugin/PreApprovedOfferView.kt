/*
 * Builds the pre-approved credit offer screen and hands each user action to the
 * QuickScreenPresenter. Construction inflates the layout and resolves the view references up
 * front, so the later steps can rely on them. applyTheme then fills texts and styles from
 * ConfigManager2 refs under the apply/quickScreen path, loadBanners fetches images through
 * BannerManager, and bindOfferData writes the customer's offer. Two clickable spans turn parts of
 * the details and terms texts into links to the presenter.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat

import com.obrito.plugin.model.SypiBanner

class PreApprovedOfferView(context: Context, val control: QuickScreenPresenter) :
    ConstraintLayout(context) {

    lateinit var tvHeader: TextView
    lateinit var tvTapForDetails: TextView
    lateinit var tvCongratulations: TextView
    lateinit var tvPreApprovedText: TextView
    lateinit var plccTypeHeader: TextView
    lateinit var vCardBackground: View
    lateinit var tvOfferFor: TextView
    lateinit var tvCustomer: TextView
    lateinit var btnInformationNotCorrect: AppCompatButton
    lateinit var tvInitialCredit: TextView
    lateinit var tvDisclaimer: TextView
    lateinit var tvTermsAndConditions: TextView
    lateinit var tvStopReceivingOffers: TextView
    lateinit var tvOptOutNotice: TextView
    lateinit var ivHeaderCardBanner: ImageView
    lateinit var ivBodyCardBanner: ImageView
    lateinit var btnContinue: AppCompatButton
    lateinit var btnDecline: AppCompatButton

    /**
     * Link span for the tap-for-details text: it keeps the paint set by the base span but drops
     * the default underline, and a tap opens offer details through the presenter.
     */
    private val tapDetailsSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            control.onOfferDetails()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }
    private val termsSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            control.onTerms()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Runs before any other method can be called, so the lateinit views bound in inflateLayout are
     * set by the time applyTheme or bindOfferData use them.
     */
    init {
        inflateLayout(context)
    }


    fun inflateLayout(context: Context) {

        // Attaches the inflated layout to this view, so the lookups below search its children.
        LayoutInflater.from(context).inflate(R.layout.sypi_pre_approved_offer_detail_view, this, true)

        tvTapForDetails = findViewById(R.id.tap_for_details_text)
        tvCongratulations = findViewById(R.id.congratulations_text)
        tvPreApprovedText = findViewById(R.id.preapproved_text)
        plccTypeHeader = findViewById(R.id.plccTypeHeader)
        vCardBackground = findViewById(R.id.card_background)
        tvOfferFor = findViewById(R.id.offer_for_text)
        tvCustomer = findViewById(R.id.customer_text)
        btnInformationNotCorrect = findViewById(R.id.information_not_correct_text)
        tvInitialCredit = findViewById(R.id.if_approved_text)
        tvDisclaimer = findViewById(R.id.disclaimer_text)
        tvTermsAndConditions = findViewById(R.id.terms_and_conditions_text)
        tvStopReceivingOffers = findViewById(R.id.stop_receiving_offers_text)
        tvOptOutNotice = findViewById(R.id.opt_out_notice_text)
        ivHeaderCardBanner = findViewById(R.id.header_banner_image)
        ivBodyCardBanner = findViewById(R.id.body_banner_image)
        btnContinue = findViewById(R.id.continue_button)
        btnDecline = findViewById(R.id.decline_button)

        // Each button forwards straight to its presenter callback, and the view keeps no state of
        // its own.
        btnContinue.setOnClickListener { control.onContinue() }
        btnDecline.setOnClickListener { control.onDecline() }
        btnInformationNotCorrect.setOnClickListener { control.onPersonalInfoIncorrect() }
    }

    fun applyTheme(styleService: ConfigManager2) {
        styleService.getRef("apply", "quickScreen", "title").applyDefaultStyle(tvCongratulations)
        styleService.getRef("apply", "quickScreen", "offerLabel").applyQuaternaryStyle(tvOfferFor)
        styleService.getRef("apply", "quickScreen", "tapDetailsButton").let {
            it.applyTextColor(tvTapForDetails)
            // The ref's value is the text passed to linkifyText, together with the theme text
            // colour and the span, so taps reach onOfferDetails.
            val styledTapDetails = it.value
            ConfigManager2.linkifyText(tvTapForDetails, styledTapDetails, styleService.getStyles().textColor, tapDetailsSpan)
        }
        styleService.getRef("apply", "quickScreen", "initialCreditText").applyDefaultStyle(tvInitialCredit)
        styleService.getRef("apply", "quickScreen", "conditionsText").applyDefaultStyle(tvDisclaimer)
        styleService.getRef("apply", "quickScreen", "applyTermsLegalText").let {
            it.applyDefaultStyle(tvTermsAndConditions)
            // Unlike the tap-details link, the terms link uses the ref's key rather than its
            // value.
            val styledTermsTitle = it.key
            ConfigManager2.linkifyText(tvTermsAndConditions, styledTermsTitle, styleService.getStyles().textColor, termsSpan)
        }
        styleService.getRef("apply", "quickScreen", "prescreenedOfferText").applyLinkStyle(tvStopReceivingOffers)
        styleService.getRef("apply", "quickScreen", "prescreenAndOptOutNotice").let {
            it.applyDefaultStyle(tvOptOutNotice)
            ConfigManager2.underlineText(tvOptOutNotice, it.key)
        }
        styleService.getRef("apply", "quickScreen", "continueButton").applyOutlineStyle(btnContinue)
        styleService.getRef("apply", "quickScreen", "declineButton").applySecondaryStyle(btnDecline)

        styleService.getStyles().let {
            it.applyDefaultStyle(tvPreApprovedText)
            it.applyCardBackground(vCardBackground)
            it.applyCustomerStyle(tvCustomer)
            // Dims the two opt-out texts to 60% opacity.
            tvStopReceivingOffers.alpha = 0.6F
            tvOptOutNotice.alpha = 0.6F
        }

        btnInformationNotCorrect.let {
            styleService.getRef("apply", "quickScreen", "notMeLinkText").let {c ->
                c.bindText(it)
                ConfigManager2.underlineText(it, c.value)
            }
            styleService.getStyles().applyHintStyle(it)
            // Tints the button's compound drawables with the theme text colour so the icon matches
            // the underlined label.
            TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(styleService.getStyles().textColor))

            // The not-me button is shown only when the quickScreenNotMe feature is true; a missing
            // feature hides it.
            if (styleService.getFeatures().getBoolean("quickScreenNotMe", false)) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun loadBanners(data: AcceptanceDetails, bannerService: BannerManager) {
        val topBanner: SypiBanner? = bannerService.searchBanners("quick_apply_page_top", null, true)
        // The label is productType followed by memberType, with each null replaced by an empty
        // string; for productType "P" and memberType null the label is "P".
        val bodyBanner: SypiBanner? = bannerService.findBannerByLabel("apply_approval", "${data.productType ?: ""}${data.memberType ?: ""}")
        // When a banner is not found, its image view is left untouched.
        topBanner?.let {
            ImageLoader.loadImage(it.imageUrl, ivHeaderCardBanner)
        }
        bodyBanner?.let {
            ImageLoader.loadImage(it.imageUrl, ivBodyCardBanner)
        }
    }

    fun bindOfferData(data: AcceptanceDetails?, styleService: ConfigManager2) {
        // Null data leaves every view as it was.
        data ?: return
        tvCustomer.text = control.formatAddress(data)
        tvPreApprovedText.text = control.formatSubtitle(data, styleService)
        if (data.isPlccProduct) {
            // The key text is the bold lead-in at the start of the note
            val boldLabel = styleService.getRef("apply", "prequal", "offer", "note").key
            // The bold span covers the first boldLabel.length characters, so the value must be at
            // least as long as the key or setSpan throws.
            val noteText = styleService.getRef("apply", "prequal", "offer", "note").value
            val styledDisclaimer = SpannableString(noteText)
            styledDisclaimer.setSpan(StyleSpan(Typeface.BOLD), 0, boldLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The header is only ever made visible here; for non-PLCC data it keeps the visibility
            // the layout gave it.
            plccTypeHeader.visibility = View.VISIBLE
            plccTypeHeader.text = styledDisclaimer
            styleService.getStyles().applyDefaultStyle(plccTypeHeader)
        }
    }

}
