/*
 * Builds a card that inflates its own layout, styles its header, secondary header, shop button and
 * footer from one ShopPointsStyleRefs, and turns a stretch of the footer text into an underlined
 * link. Button taps and link taps both go to the optional Listener. The listener is read at click
 * time, so it can be set after construction, and with no listener a tap does nothing. applyStyle
 * must run before the footer link exists.
 */
package com.obrito.plugin.reward

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.obrito.plugin.R
import com.obrito.plugin.ShopPointsStyleRefs

class ApplyPurchaseCardView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attributes, defStyleAttr) {
    interface Listener {
        fun onShopNowClick()
        fun onLearnMoreClick()
    }

    val tvHeader: TextView
    val tvHeaderSecondary: TextView
    var btnShopNow: AppCompatButton
    val tvFooter: TextView

    /**
     * One span instance, created with the view, is attached to the footer each time applyFooter
     * runs.
     */
    private val linkSpan: ClickableSpan = LinkSpan()

    var listener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_reward_redeem_apply_view, this, true)
        this.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.setUseCompatPadding(true)
        tvHeader = findViewById(R.id.tvHeader)
        tvHeaderSecondary = findViewById(R.id.tvHeaderSecondary)
        btnShopNow = findViewById(R.id.btnShopNow)
        btnShopNow.setOnClickListener { listener?.onShopNowClick() }
        tvFooter = findViewById(R.id.tvFooter)
    }

    fun applyStyle(style: ShopPointsStyleRefs) {
        style.palette.applyTo(this)
        style.titleRef.applyToText(tvHeader)
        style.subtitleRef.applyToText(tvHeaderSecondary)
        style.shopButtonRef.applyToButton(btnShopNow)
        style.footerRef.applyToText(tvFooter)

        applyFooter(style)
    }

    private fun applyFooter(style: ShopPointsStyleRefs) {
        // The footer text is set before the span is attached, so the span range refers to the text
        // now shown.
        val footerCharSequence = style.footerRef.value
        tvFooter.text = footerCharSequence

        // The link covers the 10 characters of "Amazon.com"
        val amazonIndex: Int = footerCharSequence.indexOf("Amazon.com")
        style.styleService.setClickableSpan(tvFooter, amazonIndex, amazonIndex + 10, linkSpan)
    }

    private inner class LinkSpan: ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onLearnMoreClick()
        }

        /**
         * Because super is not called, the paint color stays unchanged and only the underline
         * marks the link.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

}
