/*
 * Shows a floating success card after card activation. The body text view is inflated once at
 * construction and the secondary button is hidden. applyTheme then fills the header, body and
 * primary button from the activateCard postLogin content.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

class CardActivationResultView(context: Context, val prodType: String) : FloatingCardView(context) {
    
	val tvBodyView: TextView

	init {
		// Inflated without a parent, then attached through addContent.
		tvBodyView = LayoutInflater.from(context).inflate(R.layout.sypi_card_activation_result_text, null, false) as TextView
        addContent(tvBodyView)
        setSecondaryVisible(false)
	}
	
    override fun applyTheme(ss: ConfigManager2) {
		super.applyTheme(ss)
		setHeaderIcon(R.drawable.sypi_ic_success_big)
        
        val successTitle = ss.getRef("activateCard", "postLogin", "successTitle")
        setHeaderText(successTitle.value, successTitle.accessibilityLabel)
		
        val successMessageFormat = ss.getRef("activateCard", "postLogin", "successMessage").value
		// replace placeholders
		val message = successMessageFormat.replace("[product type]", prodType)
		tvBodyView.text = message
        // Styling is bound after the text is set.
        ss.styles.bindText(tvBodyView)
		
        ss.getRef("activateCard", "postLogin", "resultButton").bindText(primaryButton)
    }
}
