/*
 * Reward screen that shows one centered bold description in the floating card, with only the
 * primary button visible. applyRewardStyle fills in the header, the description, the button text
 * and two disclaimer footers from a CancelEnrollmentSuccessContent.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class RewardDescriptionView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : RewardBaseView(context, attributeSet, defStyle) {

    var tvDescription: TextView = TextView(context, null, 0, R.style.sypi_subhead_bold)

    init {
        // Adds 22dp of padding on each side around the centered description.
        val padding = WebViewHelper.dpToPx(22f).toInt()
        tvDescription.setPadding(padding, padding, padding, padding)
        tvDescription.gravity = Gravity.CENTER
        addContent(tvDescription)
        setSecondaryVisible(false)
    }

    fun applyRewardStyle(style: CancelEnrollmentSuccessContent) {
        super.applyStyle(style.stringSource)
            style.descriptionRef.applyLinkStyle(tvDescription)
            style.doneButtonRef.bindText(primaryButton)
            setHeader(style.titleRef.value, style.titleRef.accessibilityLabel)
            // Each call appends two new footer views, so calling applyRewardStyle twice shows
            // four.
            createFooterText().let {
                style.disclaimer1Ref.applyDefaultStyle(it)
                moreContentLayout.addView(it)
            }
            createFooterText().let {
                style.disclaimer2Ref.applyDefaultStyle(it)
                moreContentLayout.addView(it)
            }
    }
}
