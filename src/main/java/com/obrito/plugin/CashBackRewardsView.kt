/*
 * Wraps an inflated cash-back rewards card. On construction it looks up its child views in the
 * given ViewGroup and wires the card and refresh clicks. The caller switches among loading, error
 * and balance states, which toggle the progress bar and the two view groups and decide whether the
 * card is clickable and shows a chevron. applyStyle pulls text and colors from ConfigManager2 and
 * builds the disclaimer with a tappable terms link. Every click is forwarded to the
 * AccountPresenter listener, and does nothing while that listener is null.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.TextViewCompat

class CashBackRewardsView(private val viewGroup: ViewGroup) {

    /**
     * Set through setPresenter; while it is null, all three click handlers do nothing.
     */
    var listener: AccountPresenter? = null

    var refreshLimitSeconds = 0

    lateinit var titleTextView: AppCompatTextView
    lateinit var balanceTextView: AppCompatTextView
    lateinit var errorTextView: AppCompatTextView
    lateinit var disclaimerTextView: AppCompatTextView
    lateinit var refreshButton: AppCompatButton
    lateinit var progressBar: ProgressBar
    lateinit var cardView: CardView

    lateinit var balanceGroup: Group
    lateinit var errorGroup: Group

    /**
     * Attached only to the terms link at the end of the disclaimer, so a tap on it calls
     * onCashbackDetailsClick and not the card's onCashbackClick.
     */
    private val termsSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            listener?.onCashbackDetailsClick()
        }
    }

    /**
     * Views must be bound first, because bindClickListeners reads the lateinit cardView and
     * refreshButton.
     */
    init {
        bindViews()
        bindClickListeners()
    }

    private fun bindViews() {
        titleTextView = viewGroup.findViewById(R.id.cashBackTitleTextView)
        balanceTextView = viewGroup.findViewById(R.id.cashBackBalanceTextView)
        errorTextView = viewGroup.findViewById(R.id.cashBackErrorTextView)
        disclaimerTextView = viewGroup.findViewById(R.id.cashBackDisclaimer)
        refreshButton = viewGroup.findViewById(R.id.cashBackRefreshButton)
        progressBar = viewGroup.findViewById(R.id.cashBackProgressBar)
        cardView = viewGroup.findViewById(R.id.cashBackRewardsCard)
        balanceGroup = viewGroup.findViewById(R.id.cashBackBalanceGroup)
        errorGroup = viewGroup.findViewById(R.id.cashBackErrorGroup)
    }

    private fun bindClickListeners() {
        cardView.setOnClickListener(this::onCardClicked)
        refreshButton.setOnClickListener(this::onRefreshClicked)
    }

    /**
     * INVISIBLE keeps the hidden groups' layout space, so the card does not change size between
     * states; the chevron is removed while the card cannot be tapped.
     */
    fun showLoading() {
        titleTextView.visibility = View.VISIBLE

        progressBar.visibility = View.VISIBLE
        balanceGroup.visibility = View.INVISIBLE
        errorGroup.visibility = View.INVISIBLE

        cardView.isClickable = false
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    fun showError() {
        hideBalance()
        errorGroup.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
        cardView.isClickable = false
    }

    fun hideBalance() {
        balanceGroup.visibility = View.INVISIBLE
        errorGroup.visibility = View.INVISIBLE
    }

    /**
     * Only the balance state makes the card clickable and puts the chevron at the end of the
     * title.
     */
    fun showBalance(cashBalance: Int) {
        setBalanceText(cashBalance)

        progressBar.visibility = View.INVISIBLE
        errorGroup.visibility = View.INVISIBLE
        balanceGroup.visibility = View.VISIBLE
        cardView.isClickable = true
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sypi_chevron_right, 0)
    }

    private fun setBalanceText(cashBalance: Int) {
        balanceTextView.text = ViewAccessibility.formatCents(cashBalance)
    }

    private fun onCardClicked(view: View) {
        listener?.onCashbackClick()
    }

    private fun onRefreshClicked(view: View) {
        listener?.onCashbackRefresh()
    }

    /**
     * The text is the disclaimer, a space, then the link text, and the span covers just the
     * trailing link. A 20-character disclaimer and a 5-character link give a 26-character string
     * with span indices 21 to 26.
     */
    fun applyDisclaimer(styleService: ConfigManager2) {
        val disclaimer = styleService.getRef("cashBackRewards", "card", "disclaimer").value

        val linkString = styleService.getRef("cashBackRewards", "details", "termsLinkText").value
        val disclaimerText = "$disclaimer $linkString"
        this.disclaimerTextView.text = disclaimerText
        val startIndex = disclaimerText.length - linkString.length
        val endIndex = disclaimerText.length
        ConfigManager2.applySpan(
            this.disclaimerTextView, startIndex, endIndex, styleService.getStyles().getLinkStyle(), termsSpan
        )
    }

    /**
     * The compound drawable tint set here also colors the chevron that showBalance adds later.
     */
    fun applyStyle(styleService: ConfigManager2) {
        styleService.getRef("cashBackRewards", "card", "title").applyTo(titleTextView)
        styleService.getRef("cashBackRewards", "card", "errorText").applyTo(errorTextView)
        styleService.getRef("cashBackRewards", "card", "refreshButton").applyToButton(refreshButton)

        styleService.getStyles().styleDisclaimer(disclaimerTextView)
        applyDisclaimer(styleService)

        styleService.getStyles().styleProgressBar(progressBar)

        val colorStateList = ColorStateList.valueOf(styleService.getStyles().getTintColor())
        TextViewCompat.setCompoundDrawableTintList(titleTextView, colorStateList)
        TextViewCompat.setCompoundDrawableTintList(refreshButton, colorStateList)
        balanceTextView.setTextColor(colorStateList)
    }

    fun setPresenter(presenter: AccountPresenter?) {
        listener = presenter
    }

    fun applyContent(styleService: ConfigManager2) = applyStyle(styleService)

    fun setRefreshLimit(seconds: Int) {
        refreshLimitSeconds = seconds
    }
}
