/*
 * Shows a floating success card that confirms paperless enrollment. init adds a padded body
 * TextView and hides the secondary button. populate must then be called with a ConfigManager2 to
 * theme the card and fill its header, close button and body text. The body comes from a configured
 * template whose placeholders are replaced by fillTemplate.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView
import androidx.core.widget.TextViewCompat

class GoPaperlessConfirmationView(context: Context) : FloatingCardView(context) {

    val tvCompleteView: TextView

    init {
        tvCompleteView = TextView(context)
        TextViewCompat.setTextAppearance(tvCompleteView, R.style.sypi_body_1)
        // Gives 16dp of padding on three sides and 32dp at the bottom.
        val padding = dpToPx(16f).toInt()
        val paddingBottom = padding * 2
        tvCompleteView.setPadding(padding, padding, padding, paddingBottom)
        addContent(tvCompleteView)
        setSecondaryVisible(false)
    }

    fun populate(ss: ConfigManager2,
                 productName: String,
                 lastFour: String) {
        super.applyTheme(ss)
        setHeaderIcon(R.drawable.sypi_ic_success_big)
        val header = ss.getRef("goPaperless", "confirmationIntermediateView", "confirmationHeader")
        setHeaderText(header.value, header.contentDescription)
        ss.getRef("goPaperless", "confirmationIntermediateView", "closeButton")
                .bindText(primaryButton)
        var template = ss.getRef("goPaperless", "confirmationIntermediateView", "confirmationBody").value
        template = fillTemplate(template, productName, lastFour)
        tvCompleteView.text = template
        ss.styles.applyOnSurfaceText(tvCompleteView)
    }

    /**
     * Does plain text replacement of every occurrence. For example, "Your product_name
     * card_number" with "Card" and "1234" becomes "Your Card x1234".
     */
    fun fillTemplate(template: String,
                     productName: String,
                     lastFour: String): String {
        return template
                .replace("product_name", productName)
                .replace("card_number", "x$lastFour")
    }
}
