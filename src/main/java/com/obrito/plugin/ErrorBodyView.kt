/*
 * Floating card for a quick-screen apply error. It shows a warning header icon, header text with
 * an accessibility label, a close primary button and a link-styled body, with the secondary button
 * hidden.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

class ErrorBodyView(context: Context) : FloatingCardView(context) {

    val tvBodyView = TextView(context).also {
        TextViewCompat.setTextAppearance(it, R.style.sypi_body_1)

        // 16dp converted to pixels; the bottom edge gets twice that, so 32dp.
        val padding = dpToPx(16f).toInt()

        it.setPadding(padding, padding, padding, padding * 2)
    }

    init {
        addContent(tvBodyView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: ConfigManager2) {
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)

        ss.getRef("apply", "quickScreen", "errorView", "errorHeader").also {
            setHeaderText(it.getValue(), it.getAccessibilityLabel())
        }

        ss.getRef("apply", "quickScreen", "errorView", "closeButton").bindText(primaryButton)
        ss.getRef("apply", "quickScreen", "errorView", "errorBody").applyLinkStyle(tvBodyView)
    }
}
