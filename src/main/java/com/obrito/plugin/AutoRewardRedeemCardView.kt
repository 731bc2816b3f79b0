/*
 * A reward card view that inflates the auto-reward enrollment layout into the base view's content
 * area and styles it from an ActivationCardStyle. applyStyle first styles the base view through
 * the style service. It then links three card texts and styles the base primary and secondary
 * buttons. Finally it appends five footer texts to moreContentLayout and styles that container.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.widget.TextViewCompat

class AutoRewardRedeemCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RewardBaseView(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot false, so it joins this view only through addContent in the init
     * block.
     */
    val contentView: View = LayoutInflater.from(context).inflate(
        R.layout.sypi_auto_reward_redeem_enrollment, this, false
    )

    // The content has to be attached before the card texts can be looked up.
    init {
        addContent(contentView)
    }

    var tvCardText1: TextView = findViewById(R.id.cardText1)
    var tvCardText2: TextView = findViewById(R.id.cardText2)
    var tvCardText3: TextView = findViewById(R.id.cardText3)

    fun applyStyle(style: ActivationCardStyle) {
        applyStyle(style.styleService)

        style.cardText1.applyLinkStyle(tvCardText1)
        style.cardText2.applyLinkStyle(tvCardText2)
        style.cardText3.applyLinkStyle(tvCardText3)
        style.enrollButton.applyViewStyle(primaryButton)
        style.cancelButton.applyViewStyle(secondaryButton)

        // The bold footnote appearance is set after the text style, so any attribute the
        // appearance defines wins.
        val title = createFooterText().apply {
            style.exampleTitle.applyTextStyle(this)
            TextViewCompat.setTextAppearance(this, R.style.sypi_footnote_bold)
        }
        // Each call adds new views, so calling applyStyle twice appends a second set of five
        // footer texts.
        moreContentLayout.addView(title)

        val subtitle = createFooterText().apply {
            style.exampleSubtitle.applyTextStyle(this)
        }
        moreContentLayout.addView(subtitle)

        val body1 = createFooterText().apply {
            style.exampleText1.applyTextStyle(this)
        }
        moreContentLayout.addView(body1)

        val body2 = createFooterText().apply {
            style.exampleText2.applyTextStyle(this)
        }
        moreContentLayout.addView(body2)

        val body3 = createFooterText().apply {
            style.exampleText3.applyTextStyle(this)
        }
        moreContentLayout.addView(body3)

        // Styled after the children are added.
        style.palette.applyViewStyle(moreContentLayout)
    }
}
