/*
 * Wraps an already inflated cash back card: the constructor looks up its child views in the given
 * view group and sends taps on the tap area to the presenter in cashBackInfo. Callers assign
 * cashBackInfo and then call bindStyle, which shows the card and styles it from refs under
 * cashBackRewards.details.loyaltyCard. It also loads the banner when the offers module has
 * banners, fills the balance and builds the terms link. Both the tap area and the terms link call
 * back into the same presenter, so neither does anything while cashBackInfo is null.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obrito.plugin.model.SypiBanner

class CashBackCardView(private val viewGroup: ViewGroup) {

    lateinit var rewardsCashCard: CardView
    lateinit var cashBackBanner: ImageView
    lateinit var rewardsBalanceNavigationButton: ImageView
    lateinit var cashBackBalanceAmount: TextView
    lateinit var cashBackSubtitle: TextView
    lateinit var cashBackTitle: TextView
    lateinit var cashBackBannerLabel: TextView
    lateinit var cashbackTandCLink: TextView
    lateinit var viewCashTap: View
    /**
     * Supplies the rewards data and offers module and handles taps; it stays null until the caller
     * assigns it, and bindStyle reads it only when called.
     */
    var cashBackInfo: CashBackRewardsPresenter? = null
    private val termsClickSpan = TermsClickSpan()

    /**
     * bindViews must run first, because the click listener is attached to viewCashTap, a lateinit
     * field that throws if read before it is assigned.
     */
    init {
        bindViews()
        bindClickListeners()
    }

    private fun bindViews() {
        rewardsCashCard = viewGroup.findViewById(R.id.rewardsCashCard)
        cashBackBanner = viewGroup.findViewById(R.id.cashBackBanner)
        rewardsBalanceNavigationButton = viewGroup.findViewById(R.id.rewardBalanceNavigationIv)
        cashBackBalanceAmount = viewGroup.findViewById(R.id.cashBackBalanceAmountTv)
        cashBackSubtitle = viewGroup.findViewById(R.id.cashBackTileSubtitle)
        cashBackTitle = viewGroup.findViewById(R.id.tvCashbackTileTitle)
        cashBackBannerLabel = viewGroup.findViewById(R.id.cashbackTileBanner)
        cashbackTandCLink = viewGroup.findViewById(R.id.cashBackDisclaimerTv)
        viewCashTap = viewGroup.findViewById(R.id.viewCashTap)
    }

    private fun bindClickListeners() {
        viewCashTap.setOnClickListener { onCashTapClicked(it) }
    }

    private fun onCashTapClicked(view: View) {
        cashBackInfo?.onViewRewardsClick(view.context)
    }

    fun bindStyle(styleService: ConfigManager2) {
        // Read once here; if it is null, the balance text keeps whatever it held before.
        val cashRewards = cashBackInfo?.rewardsData
        rewardsCashCard.visibility = View.VISIBLE
        styleService.styles.applySurfaceBackground(rewardsCashCard)
        // The == true check treats a null presenter, a null offers module and a module with no
        // banners the same way: no banner is loaded.
        if (cashBackInfo?.offersModule?.hasBanners() == true) {
            loadBanner(cashBackInfo?.offersModule!!)
        }
        styleService.getRef(
            "cashBackRewards", "details", "loyaltyCard", "bannerLabel"
        ).applyLinkStyle(cashBackBannerLabel)
        styleService.getRef("cashBackRewards", "details", "loyaltyCard", "title")
            .applyLinkStyle(cashBackTitle)
        styleService.getRef("cashBackRewards", "details", "loyaltyCard", "subtitle")
            .applyLinkStyle(cashBackSubtitle)
        styleService.styles.applyOnSurfaceText(cashbackTandCLink)

        if (cashRewards != null) {
            // The balance is read from the raw JSON as an integer and passed to formatCents; if
            // any step of the chain gives null, the text is set to null.
            cashBackBalanceAmount.text =
                cashRewards.cashBackResponse?.rawJson?.get("balance")?.asInt?.formatCents()
        }
        val primary = ColorStateList.valueOf(styleService.styles.primaryColor)
        cashBackBalanceAmount.setTextColor(primary)
        cashBackSubtitle.setTextColor(primary)

        styleService.styles.applyBackgroundTint(rewardsBalanceNavigationButton, "primary")

        // The navigation button uses the title ref's accessibility label as its description.
        rewardsBalanceNavigationButton.contentDescription =
            styleService.getRef("cashBackRewards", "details", "loyaltyCard", "title")
                .accessibilityLabel
        rewardsBalanceNavigationButton.setButtonAccessibility()
        bindTermsLink(styleService)
    }

    fun loadBanner(bannerService: BannerManager) {
        // Only the cash_back_loyalty_banner key is searched; a null result means no matching
        // banner was found.
        val banner: SypiBanner? = bannerService.searchBanners("cash_back_loyalty_banner", null, true)
        if (banner != null) {
            ImageLoader.loadImage(banner.imageUrl, cashBackBanner)
        } else {
            cashBackBanner.visibility = View.GONE
            // Without a banner image the banner label gets its own top margin
            val layoutParams = cashBackBannerLabel.layoutParams as ConstraintLayout.LayoutParams
            // The 32 dp top margin is converted for the current screen, for example 32 × density
            // 2.0 = 64 px.
            layoutParams.setMargins(
                0,
                viewGroup.context.dpToPx(32),
                0,
                0
            )
            cashBackBannerLabel.layoutParams = layoutParams
        }
    }

    /**
     * Multiplies by the display density and truncates toward zero, so 32 dp at density 1.33 gives
     * 42 px, not 43.
     */
    private fun Context.dpToPx(dp: Int) =
        (dp * resources.displayMetrics.density).toInt()

    /**
     * The ref's value is the whole disclaimer and its key is the part to make clickable; the span
     * covers the first place the key appears, e.g. value "See Terms apply" with key "Terms" gives
     * start 4 and end 9.
     */
    private fun bindTermsLink(ss: ConfigManager2) {
        // Get content manager data for the terms and conditions link
        val termsText = ss.getRef("cashBackRewards", "details", "loyaltyCard", "termsLinkText").value
        val termsLink = ss.getRef("cashBackRewards", "details", "loyaltyCard", "termsLinkText").key
        cashbackTandCLink.text = termsText
        val start = termsText.indexOf(termsLink)
        val end = start + termsLink.length
        ConfigManager2.applySpan(cashbackTandCLink, start, end, ss.styles.linkColor, termsClickSpan)
    }

    /**
     * An inner class, so each click reads the current cashBackInfo rather than a value fixed at
     * construction.
     */
    inner class TermsClickSpan: ClickableSpan() {
        override fun onClick(view: View) {
            cashBackInfo?.onLearnMoreClick()
        }
    }
}
