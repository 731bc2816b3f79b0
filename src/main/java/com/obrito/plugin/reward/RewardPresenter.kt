/*
 * Acts as the controller for the rewards summary screen. createView builds the view, registers
 * this presenter as listener on the summary and on both cards, applies the theme and binds the
 * current rewards when the statement manager has any. Each user action then ends in a navigation,
 * a link opening or a dialog, paired with an analytics event. The link handlers open the URL first
 * and then record it.
 */
package com.obrito.plugin.reward

import android.content.Context
import com.obrito.plugin.PlugInCore
import com.obrito.plugin.AutoRedeemControl
import com.obrito.plugin.CardBinder
import com.obrito.plugin.RewardDetailsDialog
import com.obrito.plugin.RewardsRedeemControl
import com.obrito.plugin.RewardsShopAnalytics2
import com.obrito.plugin.StatementCreditPresenter
import com.obrito.plugin.ToolbarController
import com.obrito.plugin.ViewAccessibility
import com.obrito.plugin.ViewFactory2

class RewardPresenter @JvmOverloads constructor(
    private val sypi: PlugInCore,
    private val analytics: RewardsShopAnalytics2 = RewardsShopAnalytics2(sypi.analyticsService)
) : ViewFactory2, CardBinder, RewardSummaryView.RewardSummaryListener, RewardRedeemCardView.Listener, ApplyPurchaseCardView.Listener {

    lateinit var view: RewardSummaryView

    override fun createView(context: Context): RewardSummaryView {
        view = newView(context)
        view.listener = this
        view.rewardRedeemCardView.listener = this
        view.rewardApplyPurchaseCardView.listener = this
        view.applyTheme(sypi.styleService)

        // When rewards are null, the view keeps its unbound state and the redeem card's balance
        // stays at its initial value.
        sypi.statementManager.rewards?.let {
            view.setRewards(it)
            view.rewardRedeemCardView.bindRewards(it)
        }

        analytics.trackRewardsSummary()
        return view
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun onShopNowClick() {
        val core = sypi.styleService
        val shopNowUrl = core.businessRules.getLink("shopPoints")
        ViewAccessibility.openUrl(shopNowUrl)
        analytics.trackRewardsShopNow(shopNowUrl)
    }

    override fun onLearnMoreClick() {
        val learnMoreUrl = sypi.styleService.businessRules.getLink("shopPointsLearnMore")
        ViewAccessibility.openUrl(learnMoreUrl)
        analytics.trackApplyToPurchaseLink(learnMoreUrl)
    }

    override fun onAutoRedeemClicked() {
        // The current enrollment flag picks the destination: enrolled users go to
        // RewardsRedeemControl and are tracked as unenrolling, others go to AutoRedeemControl and
        // are tracked as enrolling. With no rewards, nothing happens.
        sypi.statementManager.rewards?.let {
            if (it.autoRedeemEnroll) {
                sypi.navigator.navigate(RewardsRedeemControl(sypi))
                analytics.trackUnenrollAutoRedemption()
            } else {
                sypi.navigator.navigate(AutoRedeemControl(sypi))
                analytics.trackEnrollAutoRedemption()
            }
        }
    }

    /**
     * The amount is passed through unchanged, because the card has already validated it against
     * the balance before calling this method.
     */
    override fun onRedeemRequested(amount: Int) {
        analytics.trackRedeemCredit()
        sypi.navigator.navigate(StatementCreditPresenter(sypi, amount))
    }

    override fun bindView(toolbarControl: ToolbarController) {
        sypi.styleService.getStyle("shopPoints", "summary", "screenTitle").applyToToolbar(toolbarControl.getToolbar())
    }

    override fun onClick() {
        analytics.trackViewCardRewardsDetails()
        sypi.dataCleaner.show(RewardDetailsDialog(), "offerDetails")
    }

    fun newView(context: Context) : RewardSummaryView {
        return RewardSummaryView(context)
    }
}
