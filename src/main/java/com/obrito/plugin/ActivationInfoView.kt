/*
 * Builds a reward-style info view: a centred description sits in the content area, and the
 * secondary button is hidden. The constructor lays out only the empty description. Text, header,
 * primary button label and three footer disclaimers arrive later, when applyStyle is given an
 * AutoEnrollSuccessStyle.
 */
package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

@SuppressLint("ViewConstructor")
internal class ActivationInfoView : RewardBaseView {

    var tvDescription: TextView

    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attributeSet, defStyleAttr) {
        
        // 22 dp converted to pixels is used as the padding on all four sides of the description.
        val margin = dpToPx(22f).toInt()
        val style = R.style.sypi_subhead_bold

        tvDescription = TextView(context, null, 0, style)

        tvDescription.setPadding(margin, margin, margin, margin)
        tvDescription.gravity = Gravity.CENTER_HORIZONTAL
        addContent(tvDescription)

        setSecondaryVisible(false)
    }

    /**
     * Every call appends three new footer TextViews to moreContentLayout, so calling it a second
     * time adds more disclaimers instead of replacing the old ones.
     */
    fun applyStyle(style: AutoEnrollSuccessStyle) {

        val styleService = style.styleService

        super.applyStyle(styleService)

        style.description.applyLinkStyle(tvDescription)

        val primaryButtonText = style.doneButton
        primaryButtonText.bindText(primaryButton)

        // The title's value becomes the visible header, and its accessibility label is passed
        // along with it.
        val headerText = style.title.getValue()
        val headerSubtext = style.title.getAccessibilityLabel()
        setHeader(headerText, headerSubtext)

        var disclaimer: TextView = createFooterText()
        style.disclaimer1.applyDefaultStyle(disclaimer)
        moreContentLayout.addView(disclaimer)

        disclaimer = createFooterText()
        style.disclaimer2.applyDefaultStyle(disclaimer)
        moreContentLayout.addView(disclaimer)

        disclaimer = createFooterText()
        style.disclaimer3.applyDefaultStyle(disclaimer)
        moreContentLayout.addView(disclaimer)
    }

}
