/*
 * Shows a scrolling screen that asks for the last four SSN digits and hands the user's choices to
 * a PrequalPresenter. The init block inflates the layout, binds views and wires the click,
 * end-icon, text and focus listeners. After that, bind must be called with a ConfigManager2 to
 * fill in copy and styles, build the SSN validator, set the input length and build the three
 * linked legal paragraphs. After each edit the continue button is enabled only if the field
 * reports valid, and losing focus on an invalid value shows the validator's error. Clicks and link
 * taps do nothing while no listener is set.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.widget.edittext.EditTextValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class PrequalEligibilityView(context: Context) : NestedScrollView(context) {

    /**
     * Receives every user action from this view; all callers use a null-safe call, so a null
     * listener silently drops them.
     */
    private var listener: PrequalPresenter? = null

    lateinit var bannerLayout: FrameLayout
    private var topBanner: ImageView? = null
    lateinit var tvHeaderTitle: TextView
    lateinit var tvTermsAndConditions: TextView
    lateinit var tvSecondaryHeaderTitle: TextView
    lateinit var tvInfoTitle: TextView
    lateinit var tvConsentLink: TextView
    lateinit var tvConsent: TextView
    lateinit var tvPrivacyPolicy: TextView

    lateinit var etSsn: SyfEditText
    /**
     * Created in bind; until then it is null, so a focus loss on an invalid value sets a null
     * error.
     */
    var ssnValidator: EditTextValidator? = null

    lateinit var btnCallToAction: AppCompatButton
    lateinit var btnManual: AppCompatButton

    /**
     * Errors are cleared here only when the field becomes valid; an invalid edit just disables
     * continue, and the message itself appears only on focus loss.
     */
    private val ssnTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (etSsn.isValid) {
                btnCallToAction.isEnabled = true
                etSsn.error = null
            } else {
                btnCallToAction.isEnabled = false
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Order matters: bindViews must run before bindClickListeners and the etSsn calls, because
     * those read lateinit fields that throw if still unset.
     */
    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        isFillViewport = true
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_eligibility, this, true)
        bindViews()
        bindClickListeners()

        etSsn.setEndIconOnClickListener { onEndIconClick() }
        etSsn.addTextWatcher(ssnTextWatcher)
        etSsn.setOnFocusChangeListener { v, hasFocus -> onSsnFocusChanged(v, hasFocus) }
    }

    fun getTopBanner(): ImageView? {
        return topBanner
    }

    fun setListener(listener: PrequalPresenter?) {
        this.listener = listener
    }

    /**
     * Reads copy, styles and SSN validation rules from the config and applies them all to the
     * already bound views, finishing with the three linked paragraphs.
     */
    fun bind(ss: ConfigManager2, clientName: String) {
        val style = ss.getStyle()
        style.applyBackground(this)

        val headerText = ss.getRef("apply", "prequal", "eligibility", "header").getValue()
        val headerTitleText =
                ss.getRef("apply", "prequal", "eligibility", "header").getAccessibilityLabel()
        // Replaces every [client] token in any letter case, e.g. "Apply for [CLIENT]" with
        // clientName "Shop" becomes "Apply for Shop"; the accessibility label gets the same
        // treatment.
        val replacedHeader = headerText.replace("(?i)\\[client\\]".toRegex(), clientName)
        val replacedHeaderTitleText =
                headerTitleText.replace("(?i)\\[client\\]".toRegex(), clientName)

        tvHeaderTitle.text = replacedHeader
        tvHeaderTitle.contentDescription = replacedHeaderTitleText
        style.applyHeaderStyle(tvHeaderTitle)
        ss.getRef("apply", "prequal", "eligibility", "title").bindText(tvSecondaryHeaderTitle)
        ss.getRef("apply", "prequal", "eligibility", "subtitle").bindText(tvInfoTitle)
        ss.getRef("apply", "prequal", "creditScoreImpactDisclosure").bindText(tvConsent)
        // The error text comes from the payfone fieldError copy and the pattern from the config's
        // ssnLastFour regex.
        ssnValidator = etSsn.createRegexValidator(
                "", ss.getRef("apply", "payfone", "eligibility", "fieldError")
                        .getValue(),
                ss.getConfig().getString("validation", "ssnLastFour", "regex")
        )
        etSsn.setInputLength(ss.getConfig().getInt("validation", "ssnLastFour", "maxCharacters"))
        ss.getRef("apply", "payfone", "eligibility", "fieldPlaceholder").apply { bindHint(etSsn) }

        ss.getRef("apply", "prequal", "eligibility", "continueButton")
                .bindPrimaryButton(btnCallToAction)
        ss.getRef("apply", "prequal", "eligibility", "manualButton")
                .bindSecondaryButton(btnManual)

        applyCreditTerms(ss)

        // bind the privacy text that can potentially be linked
        applyPrivacyText(ss)

        applyConsentLink(ss)
    }

    private fun togglePasswordVisibility() {
        val editText = etSsn.getEditText()
        @Suppress("FoldInitializeAndConfigure")
        if (editText != null) {
            // The caret position is saved before switching and restored afterwards; a negative
            // value means there is no selection and is not restored.
            val selectionEnd = editText.selectionEnd
            // Toggles masking: a password transformation is removed, and any other state becomes
            // masked.
            if (editText.transformationMethod is PasswordTransformationMethod) {
                editText.transformationMethod = null
            } else {
                editText.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            if (selectionEnd >= 0) {
                editText.setSelection(selectionEnd)
            }
        }
    }

    fun applyConsentLink(ss: ConfigManager2) {
        val consentLinkTextItem = ss.getRef("apply", "payfone", "eligibility", "consentLinkText")
        consentLinkTextItem.bindLinkText(tvConsentLink)
        // Attaches consentSpan, in the style's link colour, for the text returned by getLinkText,
        // so tapping it opens the online usage agreement.
        ConfigManager2.addLinkSpanForText(
                tvConsentLink,
                consentLinkTextItem.getLinkText(),
                ss.getStyle().getLinkColor(),
                consentSpan
        )
    }

    private fun applyCreditTerms(ss: ConfigManager2) {
        val style = ss.getStyle()
        val termsTextItem = ss.getRef("apply", "prequal", "eligibility", "creditTermsLinkText")
        val linkTextItem = ss.getRef("apply", "form", "applyCreditTermsLinkText")
        val originalText = termsTextItem.getValue()

        // if original text is empty, remove the text view
        if (TextUtils.isEmpty(originalText)) {
            tvTermsAndConditions.visibility = GONE
        } else {
            // Link bounds are taken from the original text: start is where the placeholder phrase
            // sits, and end is start plus the replacement's length, e.g. phrase at 10 and link
            // copy "Terms" gives 10 to 15. If the phrase is absent, indexOf yields -1 and that
            // value is passed on.
            val startLinkIndex = originalText.indexOf("Credit Terms & Conditions")
            val endLinkIndex = linkTextItem.getValue().length + startLinkIndex
            val finalString = originalText.replace(
                    "Credit Terms & Conditions".toRegex(),
                    linkTextItem.getValue()
            )

            tvTermsAndConditions.setTextColor(style.getTextColor())
            tvTermsAndConditions.text = finalString

            val linkColor = style.getLinkColor()
            ConfigManager2.addLinkSpan(
                    tvTermsAndConditions, startLinkIndex, endLinkIndex,
                    linkColor, termsSpan
            )

            tvTermsAndConditions.visibility = VISIBLE
        }
    }

    /**
     * Tapping the terms link opens offer details, like the banner; unlike consentSpan it skips
     * super.updateDrawState and only turns the underline off.
     */
    private val termsSpan = object : ClickableSpan() {

        override fun onClick(widget: View) {
            listener?.openOfferDetails()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    private val privacySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (listener != null) {
                listener?.openPrivacyPolicy()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    private val consentSpan = object : ClickableSpan() {

        override fun onClick(widget: View) {
            listener?.openOnlineUsageAgreement()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Builds the legal paragraph: the company name replaces official_company_name, both link
     * placeholders are swapped for their copy, and only the syncb link gets a clickable span.
     */
    fun applyPrivacyText(ss: ConfigManager2) {
        val style = ss.getStyle()
        val legalBottomTextItem = ss.getRef("apply", "interstitial", "legalBottom")
        val syncbPrivacyTextItem = ss.getRef("apply", "interstitial", "syncbPrivacyLinkText")
        val clientPrivacyTextItem = ss.getRef("apply", "interstitial", "clientPrivacyLinkText")
        val originalText = legalBottomTextItem.getValue()

        // if original text is empty, remove the text view
        if (TextUtils.isEmpty(originalText)) {
            tvPrivacyPolicy.visibility = GONE
        } else {
            val modifiedOriginalPolicyText =
                    originalText.replace("official_company_name", ss.getCompanyName())

            var finalString = syncbPrivacyTextItem.getValue()
            val syncbPrivacyLinkText = syncbPrivacyTextItem.getValue()
            val clientPrivacyLinkText = clientPrivacyTextItem.getValue()
            // Taken after the company-name swap but before the placeholders are replaced, so this
            // index holds only while no text ahead of it changes length, such as the client
            // placeholder.
            val startSyncbPrivacyLinkIndex =
                    modifiedOriginalPolicyText.indexOf("syncb_privacy_link_text")
            val endSyncbPrivacyLinkIndex = startSyncbPrivacyLinkIndex + syncbPrivacyLinkText.length

            finalString = modifiedOriginalPolicyText.replace(
                    "syncb_privacy_link_text".toRegex(),
                    finalString
            )
            finalString = finalString.replace(
                    "client_privacy_link_text".toRegex(),
                    clientPrivacyLinkText
            )

            tvPrivacyPolicy.setTextColor(style.getTextColor())
            tvPrivacyPolicy.text = finalString

            ConfigManager2.addLinkSpan(
                    tvPrivacyPolicy,
                    startSyncbPrivacyLinkIndex,
                    endSyncbPrivacyLinkIndex,
                    style.getLinkColor(),
                    privacySpan
            )
            tvPrivacyPolicy.visibility = VISIBLE
        }
    }

    /**
     * Every lateinit view is assigned here from the inflated layout, so each id must exist in
     * sypi_prequal_eligibility.
     */
    private fun bindViews() {
        bannerLayout = findViewById(R.id.bannerLayout)
        topBanner = findViewById(R.id.topBanner)
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        tvTermsAndConditions = findViewById(R.id.tvTermsAndConditions)
        tvSecondaryHeaderTitle = findViewById(R.id.tvSecondaryHeaderTitle)
        tvInfoTitle = findViewById(R.id.tvInfoTitle)
        tvConsentLink = findViewById(R.id.tvConsentLink)
        tvConsent = findViewById(R.id.tvConsent)
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy)
        etSsn = findViewById(R.id.etSsn)
        btnCallToAction = findViewById(R.id.btnCallToAction)
        btnManual = findViewById(R.id.btnManual)
    }

    private fun bindClickListeners() {
        bannerLayout.setOnClickListener { onBannerClick() }
        btnCallToAction.setOnClickListener { onSubmitClick() }
        btnManual.setOnClickListener { onManualEntryClick() }
    }

    private fun onEndIconClick() {
        togglePasswordVisibility()
    }

    /**
     * Only losing focus with an invalid value shows the validator's message; gaining focus leaves
     * any error as it is.
     */
    private fun onSsnFocusChanged(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            if (!etSsn.isValid) {
                etSsn.error = ssnValidator?.getErrorMessage()
            }
        }
    }

    private fun onBannerClick() {
        listener?.openOfferDetails()
    }

    /**
     * Sends the field's raw text; the text watcher disables this button after any edit that leaves
     * the value invalid.
     */
    private fun onSubmitClick() {
        listener?.continueWithSsn(etSsn.text.toString())
    }

    private fun onManualEntryClick() {
        listener?.applyManually()
    }
}
