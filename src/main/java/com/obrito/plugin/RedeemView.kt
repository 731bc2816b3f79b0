/*
 * Reward view for the cancel-enrollment confirmation: construction adds a padded title to the
 * content, and applyStyle fills in the title, the buttons and a disclaimer footer from a
 * CancelEnrollmentStyle.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.TextView

class RedeemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RewardBaseView(context, attrs, defStyleAttr) {
    /**
     * Created during construction with 16dp padding on every side and added to the content
     * straight away.
     */
    val tvTitle = TextView(context, null, 0, R.style.sypi_subhead_bold).also {
        val sides = WebViewHelper.dpToPx(16f).toInt()
        val top = sides
        val bottom = sides
        it.setPadding(sides, top, sides, bottom)
        addContent(it)
    }

    fun applyStyle(style: CancelEnrollmentStyle) {
        super.applyStyle(style.styleService)
        style.description.applyLinkStyle(tvTitle)
        style.confirmButton.bindText(primaryButton)
        style.cancelButton.bindText(secondaryButton)

        val bodyTextView = createFooterText()
        moreContentLayout.addView(bodyTextView)
        // Disclaimer followed by the disclaimer text.
        val b = SpannableStringBuilder(style.disclaimer.value).append(" ").append(style.disclaimerText.value)
        // Apply style to the first paragraph: bold font style.
        b.setSpan(StyleSpan(Typeface.BOLD), 0, style.disclaimer.value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only the disclaimer's own characters are bold; with a 5-character disclaimer, indices 0
        // to 5 are bold, and the space and the disclaimer text stay regular.
        bodyTextView.text = b
        bodyTextView.contentDescription = style.disclaimer.accessibilityLabel.plus(style.disclaimerText.accessibilityLabel)
        style.palette.applyOnBackgroundText(bodyTextView)
    }
}
