/*
 * Alert style for unfreezing a card: brand colour for tint and background, a snowflake icon, and
 * button content from the freezeUnfreezeCard config.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

class UnfreezeCardAlertItem(private val ss: ConfigManager2) : BaseAlertView.AlertStyle {

	/**
	 * Reads through theme, which returns ss, already assigned by the constructor.
	 */
	private val buttonRef = theme.getRef("freezeUnfreezeCard", "unfreezeYourCardButton")

	override val theme: ConfigManager2 get() {
		return ss
	}

	override val tintColor: Int get() {
        return theme.styles.brandColor
    }

	override val icon: Int get() {
        return R.drawable.ic_sypi_snowflake_blue
    }

	override val backgroundColor: Int get() {
        return theme.styles.brandColor
    }

	override val textStyler: ContentItem get() {
        return buttonRef
    }
}
