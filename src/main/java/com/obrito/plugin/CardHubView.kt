/*
 * Builds the card hub screen: it inflates its layout, keeps references to its child views and
 * sends every tap to the optional presenter held in control. The card details section expands and
 * collapses. The arrow's rotation is the only record of that state: 90 means expanded and -90
 * collapsed. haveCardDetails decides whether a toggle switches the card details group or the error
 * group. bindStyles sets the labels, colours and option rows, and stores the fallback error text
 * that showError uses. setCardInfo, showError and showErrorWithPhoneLink then switch the screen
 * between card data and an error message.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import com.obrito.plugin.cardhub.OptionView
import com.obrito.plugin.digitalcard.models.DigitalCard

class CardHubView(context: Context) : ConstraintLayout(context) {
    /**
     * Every click handler uses a safe call, so taps do nothing while no presenter is attached.
     */
    var control: CardHubPresenter? = null
    /**
     * Read from the arrow's rotation rather than from either group's visibility, so any code that
     * moves the arrow also changes this answer.
     */
    val cardDetailsIsExpanded : Boolean
        get() = ivCardDetailsArrow.rotation == 90f
    val tvCardNumberLabel : TextView
    val tvCardNumber : TextView
    val tvCopy : TextView
    val tvExpirationLabel : TextView
    val tvExpiration : TextView
    val tvCvvLabel : TextView
    val tvCvv : TextView
    val tvDisclaimer : TextView
    val btnGetNewCardNum : AppCompatButton
    val btnRetry : AppCompatButton
    val moreInfoLayout : LinearLayout
    val tvMoreInfo : TextView
    val ivMoreInfo : ImageView
    val tvError : TextView
    val ivCard : ImageView
    val ctaViewCardNumber : ViewGroup
    val tvViewCardDetails : TextView
    val ivViewCardDetailsIcon : ImageView
    val ivCardDetailsArrow : ImageView
    val viewCardDetailsClickArea : View
    val ctaAddToWallet : OptionView
    val ctaFreeze : OptionView
    val ctaLostOrStolen : OptionView
    val cardDetailsGroup: Group
    val errorGroup: Group
    /**
     * Set by setCardInfo and cleared by showError; toggleCardDetails uses it to choose which group
     * to show or hide.
     */
    var haveCardDetails = false
    /**
     * Filled from the cardInfoFetchError reference in bindStyles and used as the default text of
     * showError; until bindStyles runs it keeps its initial value.
     */
    var error = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_card_hub_view, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // find views
        tvCardNumberLabel = findViewById(R.id.tvCardNumberLabel)
        tvCardNumber = findViewById(R.id.tvCardNumber)
        tvCopy = findViewById(R.id.tvCopy)
        tvExpirationLabel = findViewById(R.id.tvExpirationLabel)
        tvExpiration = findViewById(R.id.tvExpiration)
        tvCvvLabel = findViewById(R.id.tvCvvLabel)
        tvCvv = findViewById(R.id.tvCvv)
        tvDisclaimer = findViewById(R.id.tvDisclaimer)
        btnGetNewCardNum = findViewById(R.id.btnGetNewCardNum)
        btnRetry = findViewById(R.id.btnRetry)
        moreInfoLayout = findViewById(R.id.moreInfoLayout)
        tvMoreInfo = findViewById(R.id.tvMoreInfo)
        ivMoreInfo = findViewById(R.id.ivMoreInfoIcon)
        tvError = findViewById(R.id.tvError)
        ivCard = findViewById(R.id.ivCard)
        ctaViewCardNumber = findViewById(R.id.ctaViewCardNumber)
        tvViewCardDetails = findViewById(R.id.tvViewCardDetails)
        ivViewCardDetailsIcon = findViewById(R.id.ivViewCardDetailsIcon)
        ivCardDetailsArrow = findViewById(R.id.ivCardDetailsArrow)
        viewCardDetailsClickArea = findViewById(R.id.viewCardDetailsClickArea)
        ctaAddToWallet = findViewById(R.id.ctaAddToWallet)
        ctaFreeze = findViewById(R.id.ctaFreeze)
        cardDetailsGroup = findViewById(R.id.cardDetailsGroup)
        errorGroup = findViewById(R.id.errorGroup)
        ctaLostOrStolen = findViewById(R.id.ctaLostOrStolen)

        // start collapsed and without a retry button background
        ivCardDetailsArrow.rotation = -90f
        btnRetry.background = null

        // attach listeners
        viewCardDetailsClickArea.setOnClickListener(this::onCardDetailsClicked)
        ctaAddToWallet.setOnClickListener(this::onAddToWalletClicked)
        ctaFreeze.setOnClickListener(this::onFreezeClicked)
        ctaLostOrStolen.setOnClickListener(this::onLostOrStolenClicked)
        ivMoreInfo.setOnClickListener(this::onMoreInfoClicked)
        tvCopy.setOnClickListener(this::onCopyClicked)
        btnGetNewCardNum.setOnClickListener(this::onGetNewCardNumberClicked)
        btnRetry.setOnClickListener(this::onRetryClicked)
    }

    private fun onCardDetailsClicked(view: View) {
        toggleCardDetails()
    }

    private fun onAddToWalletClicked(view: View) {
        control?.onAddToWallet()
    }

    private fun onFreezeClicked(view: View) {
        control?.onFreezeAccount()
    }

    private fun onLostOrStolenClicked(view: View) {
        control?.onReportLostCard()
    }

    private fun onMoreInfoClicked(view: View) {
        control?.onLearnMore()
    }

    private fun onCopyClicked(view: View) {
        control?.onCopyCardNumber()
    }

    private fun onGetNewCardNumberClicked(view: View) {
        control?.onGetNewCardNumber()
    }

    private fun onRetryClicked(view: View) {
        control?.onRefreshCard()
    }

    fun setCardArt(url: String) {
        ImageLoader.loadImageWithPlaceholder(url, ivCard, R.drawable.sypi_ic_loading_card)
    }

    /**
     * A null card routes to showError with the stored error text. A card shows the call-to-action
     * views, hides the error group and fills the number, expiry and CVV. It does not change
     * cardDetailsGroup or the arrow, so the details stay as they were until the next toggle.
     */
    fun setCardInfo(card: DigitalCard?) {
        if (card == null) {
            showError()
            return
        }

        ctaViewCardNumber.visibility = VISIBLE
        btnGetNewCardNum.visibility = VISIBLE
        tvDisclaimer.visibility = VISIBLE
        moreInfoLayout.visibility = VISIBLE
        ivCard.setMargins(null, null, null, 0)

        errorGroup.visibility = GONE
        // From now on toggleCardDetails switches cardDetailsGroup instead of errorGroup.
        haveCardDetails = true

        tvCardNumber.text = card.accountNumber
        tvExpiration.text = card.expirationDate
        tvCvv.text = card.cvv
    }

    fun hideFreezeOption() {
        ctaFreeze.visibility = GONE
    }

    fun hideLostOrStolenOption() {
        ctaLostOrStolen.visibility = GONE
    }

    /**
     * The presenter is told the expanded state as it was before this toggle. Tapping a collapsed
     * section therefore reports false, and the section then opens.
     */
    fun toggleCardDetails() {
        control?.onToggleExpanded(cardDetailsIsExpanded)
        if (haveCardDetails) toggleCardDetailsGroup()
        else toggleErrorGroup()
    }

    fun showAddToWalletOption() {
        ctaAddToWallet.visibility = VISIBLE
    }

    fun showFreezeOption() {
        ctaFreeze.visibility = VISIBLE
    }

    fun showLostOrStolenOption() {
        ctaLostOrStolen.visibility = VISIBLE
    }

    /**
     * Visibility and arrow rotation change together so that cardDetailsIsExpanded stays in step
     * with what is shown.
     */
    fun toggleCardDetailsGroup() {
        if (cardDetailsGroup.visibility == VISIBLE) {
            cardDetailsGroup.visibility = GONE
            ivCardDetailsArrow.rotation = -90f
        }
        else {
            cardDetailsGroup.visibility = VISIBLE
            ivCardDetailsArrow.rotation = 90f
        }
    }

    /**
     * Mirrors toggleCardDetailsGroup for the error group. It is chosen when haveCardDetails is
     * false.
     */
    fun toggleErrorGroup() {
        if (errorGroup.visibility == VISIBLE) {
            errorGroup.visibility = GONE
            ivCardDetailsArrow.rotation = -90f
        }
        else {
            errorGroup.visibility = VISIBLE
            ivCardDetailsArrow.rotation = 90f
        }
    }

    /**
     * Apply content and styling to the card hub elements
     *
     * @param ss [StyleService] with content and style
     */
    fun bindStyles(ss: ConfigManager2) {
        // set elements labels
        ss.getRef("digitalCard", "home", "cardNumber").applyText(tvCardNumberLabel)
        ss.getRef("digitalCard", "home", "cardExpiration").applyText(tvExpirationLabel)
        ss.getRef("digitalCard", "home", "cardCVV").applyText(tvCvvLabel)
        ss.getRef("cardHub", "moreInfoLabel").applyText(tvMoreInfo)
        ss.getRef("cardHub", "cardInfoFetchError").applyText(tvError)

        // set cta labels
        ss.getRef("cardHub", "disclaimer").applyTextAndStyle(tvDisclaimer)
        ss.getRef("cardHub", "getNewCardNumberButton").applyTextAndStyle(btnGetNewCardNum)
        ss.getRef("cardHub", "cardInfoRetryButton").applyButtonText(btnRetry)
        ss.getRef("cardHub", "viewCardNumberLabel").applyText(tvViewCardDetails)

        // set accessibility labels
        viewCardDetailsClickArea.contentDescription = ss.getRef("cardHub", "viewCardNumberLabel").displayText()

        // Stored here as the default message for a later showError call made with no argument.
        error = ss.getRef("cardHub", "cardInfoFetchError").value

        // style elements from styles layer
        ss.styles.applyOnBackgroundText(tvCardNumber)
        ss.styles.applyOnBackgroundText(tvExpiration)
        ss.styles.applyOnBackgroundText(tvCvv)
        ss.styles.applyQuaternaryBackground(tvDisclaimer)
        ss.styles.applyImageTint(ivCardDetailsArrow, "primary")
        ss.styles.applyImageTint(ivViewCardDetailsIcon, "primary")
        tvDisclaimer.alpha = 0.6f

        // style remaining elements
        tvCopy.setTextColor(ss.styles.primaryColor)
        tvCopy.text = ss.getRef("cardHub", "copyCardNumberLabel").value
        // The on-background colour with its alpha replaced by FormStyle.mediumAlpha, which gives
        // the more-info text a faded tone.
        val moreInfoColor = ColorUtils.setAlphaComponent(ss.styles.onBackgroundColor, FormStyle.mediumAlpha)
        tvMoreInfo.setTextColor(moreInfoColor)
        ivMoreInfo.setColorFilter(ss.styles.primaryColor)

        // configure options
        ctaAddToWallet.configure(ss,
                R.drawable.ic_sypi_wallets_white,
                ss.getRef("cardHub", "addToWalletLabel").value)
        ctaAddToWallet.tvTitle.id = R.id.tvWalletOptionLabel
        ctaAddToWallet.ivIcon.id = R.id.ivWalletOptionIcon
        ctaAddToWallet.ivArrow.id = R.id.ivWalletOptionCaret
        ctaFreeze.configure(ss,
                R.drawable.ic_sypi_snowflake,
                ss.getRef("cardHub", "freezeAccountLabel").value)
        ctaFreeze.tvTitle.id = R.id.tvFreezeOptionLabel
        ctaFreeze.ivIcon.id = R.id.ivFreezeOptionIcon
        ctaFreeze.ivArrow.id = R.id.ivFreezeOptionCaret
        ctaLostOrStolen.configure(ss,
                R.drawable.sypi_ic_lost_stolen_blue,
                ss.getRef("cardHub", "reportLostStolen").value)
        ctaLostOrStolen.tvTitle.id = R.id.tvReportLostStolenLabel
        ctaLostOrStolen.ivIcon.id = R.id.ivReportLostStolenIcon
        ctaLostOrStolen.ivArrow.id = R.id.ivReportLostStolenCaret
    }

    /**
     * Marks the details as unavailable, so later toggles switch the error group. It also shows the
     * error expanded, with the arrow at 90.
     */
    fun showError(error: String = this.error) {
        haveCardDetails = false
        cardDetailsGroup.visibility = GONE
        errorGroup.visibility = VISIBLE
        ivCardDetailsArrow.rotation = 90f

        tvError.text = error
    }

    /**
     * Runs showError first to set the state and the arrow, then replaces its plain text with a
     * span. The span makes the first place where phone appears in error clickable. For example,
     * with error "Call 123" and phone "123" the span covers 5 to 8.
     */
    fun showErrorWithPhoneLink(error: String, phone: String) {
        showError()

        val clickable = object : ClickableSpan() {
            override fun onClick(textView: View) {
                control?.dialPhone(phone)
            }
        }

        val ss = SpannableString(error)
        ss.setSpan(clickable, error.indexOf(phone), error.indexOf(phone) + phone.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvError.text = ss
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
        tvError.movementMethod = LinkMovementMethod.getInstance()
    }
}
