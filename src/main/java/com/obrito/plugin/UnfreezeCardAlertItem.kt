package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

class UnfreezeCardAlertItem(private val ss: ContentManager) : BaseAlertView.AlertStyle {

	/**
	 * theme goes through getTheme(), which returns ss, already set when this initializer runs.
	 */
	private val buttonRef = theme.getRef("freezeUnfreezeCard", "unfreezeYourCardButton")

	override fun getTheme(): ContentManager {
		return ss
	}

	override fun getTintColor(): Int {
        // Tint and background both use the brand color.
        return theme.styles.brandColor
    }

	override fun getIcon(): Int {
        return R.drawable.ic_sypi_snowflake_blue
    }

	override fun getBackgroundColor(): Int {
        return theme.styles.brandColor
    }

	override fun getTextStyler(): ContentItem {
        return buttonRef
    }
}
