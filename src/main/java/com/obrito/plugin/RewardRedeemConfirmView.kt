/*
 * Confirmation view for redeeming rewards, built on RewardBaseView. It inflates its content
 * layout, attaches it through addContent, then looks up the card title, amount and divider views.
 * bind applies the style refs to those views and to the base primary and secondary buttons,
 * appends three disclaimer texts below, and shows the formatted amount.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

class RewardRedeemConfirmView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RewardBaseView(context, attrs, defStyleAttr) {

    /**
     * Inflated without being attached, so addContent places it inside the base layout.
     */
    val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.sypi_reward_redeem_confirm_view, this, false)

    // The content has to be attached before its views can be found
    init {
        addContent(contentView)
    }

    val tvCardTitle: TextView = findViewById(R.id.tvCardTitle)
    val tvAmountValue: TextView = findViewById(R.id.tvAmountValue)
    val tvAmount: TextView = findViewById(R.id.tvAmount)
    val divider: View = findViewById(R.id.divider)

    /**
     * Each call appends three new footer texts to moreContentLayout, so binding twice leaves six.
     */
    fun bind(style: RedeemConfirmationRefs, amount: Int) {
        super.applyStyle(style.styleService)

        style.cardTitle.bindLabel(tvCardTitle)
        style.amount.bindLabel(tvAmount)
        style.palette.styleView(divider)
        style.palette.styleView(tvAmountValue)

        style.confirmButton.bindText(primaryButton)
        style.cancelButton.bindText(secondaryButton)

        val disclaimer1 = createFooterText()
        style.disclaimer1.bindDisclaimer(disclaimer1)
        moreContentLayout.addView(disclaimer1)

        val disclaimer2 = createFooterText()
        style.disclaimer2.bindDisclaimer(disclaimer2)
        moreContentLayout.addView(disclaimer2)

        val disclaimer3 = createFooterText()
        style.disclaimer3.bindDisclaimer(disclaimer3)
        moreContentLayout.addView(disclaimer3)

        tvAmountValue.text = ViewAccessibility.formatCents(amount)
    }

}
