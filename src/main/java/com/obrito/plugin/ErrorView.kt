/*
 * Shows an error as a floating card with a warning icon, a themed title, the caller's message as
 * body text and one close button, with the secondary button hidden. The message is copied into the
 * body only when applyTheme runs, so it must be set before theming.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat

class ErrorView : FloatingCardView {

    var errorMessage: String = ""

    val tvCompleteView = TextView(context).apply {
        TextViewCompat.setTextAppearance(this, R.style.sypi_body_1)
        // The padding is 16dp on the top and sides and doubled to 32dp at the bottom.
        val p = dpToPx(16f).toInt()
        setPadding(p, p, p, p * 2)
    }

    constructor(context: Context) : super(context) {
        addContent(tvCompleteView)
        setSecondaryVisible(false)
    }

    constructor(context: Context, errorMessage: String) : this(context) {
        this.errorMessage = errorMessage
    }

    override fun applyTheme(styleService: ConfigManager2) {
        super.applyTheme(styleService)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        styleService.getRef("error", "customerService", "title").let {
            setHeaderText(it.value, it.getAccessibilityLabel())
        }
        styleService.getRef("goPaperless", "failureIntermediateView", "closeButton").let {
            it.bindText(primaryButton)
        }
        tvCompleteView.text = errorMessage
        styleService.getStyles().applyBodyStyle(tvCompleteView)
        // Pins the header text and icon to the card's top and drops the text's bottom margin,
        // overriding the base layout's constraints for these two views.
        ConstraintSet().apply {
            clone(rootLayout)
            connect(R.id.headerText, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(R.id.headerIcon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            setMargin(R.id.headerText, ConstraintSet.BOTTOM, 0)
            applyTo(rootLayout)
        }
    }
}
