/*
 * Card with a padded body text and both buttons visible, styled for the lost-or-stolen error. It
 * uses the title as header, an outlined contact button, a secondary logout button, a link-styled
 * description and a warning icon beside the header.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

class ErrorHeaderView(context: Context) : RewardBaseView(context) {
    val textView = TextView(context)

    init {
        val padding = dpToPx(16f).toInt()
        textView.setPadding(padding, padding, padding, padding)
        TextViewCompat.setTextAppearance(textView, R.style.sypi_body_1)
        addContent(textView)
        setSecondaryVisible(true)
    }

    fun applyStyle(style: LostStolenStyle) {
        super.applyStyle(style.styleService)
        val header = style.title
        setHeader(header.getValue(), header.getAccessibilityLabel())
        style.contactButton.applyOutlineStyle(primaryButton)
        style.logoutButton.applySecondaryStyle(secondaryButton)
        style.description.applyLinkStyle(textView)
        // Puts the icon in the left slot; the zeros leave top, right and bottom without a
        // drawable.
        headerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sypi_ic_warning_big, 0, 0, 0)
    }
}
