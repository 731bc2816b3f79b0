/*
 * Shows a scrollable rewards summary: it inflates one layout, binds its label, amount, card and
 * icon views in init, and then fills them from a Rewards object. setRewards writes the amounts
 * through updateAmounts and passes the same Rewards to the redeem card. applyTheme colors the view
 * and loads the label texts from a ConfigManager2. It also builds style refs from that same
 * manager for the two child cards. Taps on the program-details icon go to the optional listener,
 * and all view fields are bound before any method can run.
 */
package com.obrito.plugin.reward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.ConfigManager2
import com.obrito.plugin.R
import com.obrito.plugin.Rewards
import com.obrito.plugin.ShopPointsStyleRefs
import com.obrito.plugin.RedeemCardRefs
import com.obrito.plugin.ViewAccessibility

class RewardSummaryView : NestedScrollView {

    /**
     * Callback raised only by taps on the program-details icon.
     */
    interface RewardSummaryListener {
        fun onClick()
    }

    var tvTitle: TextView
    
    var tvPreRewardBalance: TextView
    var tvRewardEarned: TextView
    var tvCurrentRewardBal: TextView
    var tvRewardsRedeemed: TextView
    var tvBonusRewardEarned: TextView
    var tvAdjustments: TextView

    var tvPreRewardBalanceAmount: TextView
    var tvRewardEarnedAmount: TextView

    var tvRewardsRedeemedAmount: TextView
    var tvBonusRewardEarnedAmount: TextView

    var tvAdjustmentsAmount: TextView
    var tvCurrentRewardBalAmount: TextView

    val rewardSummaryCardView: CardView
    val rewardRedeemCardView: RewardRedeemCardView
    var rewardApplyPurchaseCardView: ApplyPurchaseCardView

    var iconProgramDetails: ImageView

    /**
     * When null, icon taps do nothing; the click lambda reads this field at tap time, so it may be
     * assigned after construction.
     */
    var listener: RewardSummaryListener? = null


    constructor(context: Context) : super(context)

    init {
        // The view fills its parent, and isFillViewport stretches the inflated content to at least
        // the scroll view's height.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        
        isFillViewport = true
        // With attachToRoot true the layout's views become children of this view, so every
        // findViewById below finds them; all of them must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.sypi_reward_summary_view, this, true)

        tvTitle = findViewById(R.id.tvTitle)

        tvPreRewardBalance = findViewById(R.id.tvPreRewardBalance)
        tvRewardEarned = findViewById(R.id.tvRewardEarned)
        tvCurrentRewardBal = findViewById(R.id.tvCurrentRewardBal)
        tvRewardsRedeemed = findViewById(R.id.tvRewardsRedeemed)
        tvBonusRewardEarned = findViewById(R.id.tvBonusRewardEarned)
        tvAdjustments = findViewById(R.id.tvAdjustments)

        tvPreRewardBalanceAmount = findViewById(R.id.tvPreRewardBalanceAmount)
        tvRewardEarnedAmount = findViewById(R.id.tvRewardEarnedAmount)

        tvRewardsRedeemedAmount = findViewById(R.id.tvRewardsRedeemedAmount)
        tvBonusRewardEarnedAmount = findViewById(R.id.tvBonusRewardEarnedAmount)

        tvAdjustmentsAmount = findViewById(R.id.tvAdjustmentsAmount)
        tvCurrentRewardBalAmount = findViewById(R.id.tvCurrentRewardBalAmount)

        rewardSummaryCardView = findViewById(R.id.rewardSummaryCardView)
        rewardRedeemCardView = findViewById(R.id.rewardRedeemCardView)
        rewardApplyPurchaseCardView = findViewById(R.id.applyPurchaseCardView)

        iconProgramDetails = findViewById(R.id.iconProgramDetails)
        // The safe call keeps a tap with no listener from failing.
        iconProgramDetails.setOnClickListener { listener?.onClick() }
    }

    fun updateAmounts(rewards: Rewards) {

        // Previous balance and earned amounts get a literal "+" before the formatted cents, while
        // the current balance on the next line is shown unsigned.
        tvPreRewardBalanceAmount.text = "+" + ViewAccessibility.formatCents(rewards.prevRedeemed)
        tvRewardEarnedAmount.text = "+" + ViewAccessibility.formatCents(rewards.rewardsEarned)
        tvCurrentRewardBalAmount.text = ViewAccessibility.formatCents(rewards.currentBalance)

        // Rows without a value are hidden together with their label
        if(rewards.hasRewardsRedeemed()) {
            // Redeemed is the only optional row shown without a "+" prefix.
            tvRewardsRedeemedAmount.text = ViewAccessibility.formatCents(rewards.rewardsRedeemed)
        }
        else {
            tvRewardsRedeemed.visibility = View.GONE
            tvRewardsRedeemedAmount.visibility = View.GONE
        }
        if(rewards.hasBonusRewardsEarned()) {
            tvBonusRewardEarnedAmount.text = "+" + ViewAccessibility.formatCents(rewards.bonusRewardsEarned)
        }
        else {
            tvBonusRewardEarned.visibility = View.GONE
            tvBonusRewardEarnedAmount.visibility = View.GONE
        }
        if(rewards.hasAdjustments()) {
            tvAdjustmentsAmount.text = "+" + ViewAccessibility.formatCents(rewards.adjustments)
        }
        else {
            tvAdjustments.visibility = View.GONE
            tvAdjustmentsAmount.visibility = View.GONE
        }
    }
	
    /**
     * Colors the view from the style set, then styles each label from content under
     * shopPoints/summary/rewardCard. The earned amount uses the accent color, and every other
     * amount uses the text color.
     */
    fun applyTheme(contentManager: ConfigManager2) {
        contentManager.styles.applyBackground(this)
        iconProgramDetails.setColorFilter(contentManager.styles.accentColor())

        tvPreRewardBalanceAmount.setTextColor(contentManager.styles.textColor())
        tvRewardEarnedAmount.setTextColor(contentManager.styles.accentColor())
        tvRewardsRedeemedAmount.setTextColor(contentManager.styles.textColor())
        tvBonusRewardEarnedAmount.setTextColor(contentManager.styles.textColor())
        tvAdjustmentsAmount.setTextColor(contentManager.styles.textColor())
        tvCurrentRewardBalAmount.setTextColor(contentManager.styles.textColor())

        // Each label gets its content by key; the key is the last path segment, such as "title",
        // and is applied to the matching TextView.
        contentManager.getContent("shopPoints", "summary", "rewardCard", "title").applyLinkStyle(tvTitle)

        contentManager.getContent("shopPoints", "summary", "rewardCard", "previousBalance").applyLinkStyle(tvPreRewardBalance)
        contentManager.getContent("shopPoints", "summary", "rewardCard", "earned").applyLinkStyle(tvRewardEarned)
        contentManager.getContent("shopPoints", "summary", "rewardCard", "redeemed").applyLinkStyle(tvRewardsRedeemed)
        contentManager.getContent("shopPoints", "summary", "rewardCard", "bonusEarned").applyLinkStyle(tvBonusRewardEarned)
        contentManager.getContent("shopPoints", "summary", "rewardCard", "adjustments").applyLinkStyle(tvAdjustments)
        contentManager.getContent("shopPoints", "summary", "rewardCard", "balance").applyLinkStyle(tvCurrentRewardBal)
        
        contentManager.styles.styleCard(rewardSummaryCardView)

        // Each child card styles itself from refs wrapped around the same manager, so a change to
        // the manager reaches both cards.
        rewardRedeemCardView.applyStyle(RedeemCardRefs(contentManager))

        rewardApplyPurchaseCardView.applyStyle(ShopPointsStyleRefs(contentManager))
    }

    /**
     * Fills this view's own rows first, then hands the same Rewards to the redeem card.
     */
    fun setRewards(rewards: Rewards) {
        updateAmounts(rewards)
        rewardRedeemCardView.bindRewards(rewards)
    }

}
