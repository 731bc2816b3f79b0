/*
 * Shows a reward-redemption success card whose content layout is attached in init. bindStyle then
 * fills in the header, the amount label, the done button and the amount value. Each call to
 * bindStyle creates four footer texts (three disclaimers, then the description) and appends them
 * to moreContentLayout in that order. Calling it again adds four more rather than replacing them.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

class RewardRedeemSuccessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RewardBaseView(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is false so that addContent, not the inflater, decides where the content is
     * placed.
     */
    val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.sypi_reward_redeem_success_view, this, false)

    // The content has to be attached before its child views can be looked up.
    init {
        addContent(contentView)
        setSecondaryVisible(false)
    }

    val tvAmountValue: TextView = findViewById(R.id.tvAmountValue)
    val tvAmount: TextView = findViewById(R.id.tvAmount)

    fun bindStyle(style: PointsRedeemSuccessStyle, amount: Int) {
        applyStyle(style.styleService)
        setHeader(style.title.value, style.title.accessibilityLabel)
        style.amount.applyLinkStyle(tvAmount)
        style.doneButton.bindText(primaryButton)
        style.palette.applyOnSurfaceText(tvAmountValue)

        var footet1: TextView = createFooterText()
        style.disclaimer1.applyDefaultStyle(footet1)
        moreContentLayout.addView(footet1)

        var footet2: TextView = createFooterText()
        style.disclaimer2.applyDefaultStyle(footet2)
        moreContentLayout.addView(footet2)

        var footet3: TextView = createFooterText()
        style.disclaimer3.applyDefaultStyle(footet3)
        moreContentLayout.addView(footet3)

        var footet4: TextView = createFooterText()
        style.description.applyDefaultStyle(footet4)
        moreContentLayout.addView(footet4)
        // The integer amount is turned into display text by ViewAccessibility.formatCents, after
        // the footers are added.
        tvAmountValue.setText(ViewAccessibility.formatCents(amount))
    }
}
