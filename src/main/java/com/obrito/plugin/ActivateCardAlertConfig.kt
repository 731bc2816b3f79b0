package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

/**
 * Config object for the activate card alert used on home/account
 */
internal class ActivateCardAlertConfig(private val styleService: ConfigManager2) :
    BaseAlertView.AlertStyle {
    private val activateCardRef: LabelBinding

    init {
        // Looked up once at construction; getTheme only returns styleService, which is already set
        // here.
        activateCardRef = getTheme().getRef("account", "home", "activateCard")
    }

    override fun getTheme(): ConfigManager2 {
        return styleService
    }

    override fun getTintColor(): Int {
        return getTheme().palette.getPrimaryColor()
    }

    /**
     * Background and tint both use the primary colour.
     */
    override fun getBackgroundColor(): Int {
        return getTheme().palette.getPrimaryColor()
    }

    override fun getTextStyler(): LabelBinding {
        return activateCardRef
    }

    override fun getIcon(): Int {
        return R.drawable.sypi_ic_card_activate_home_screen
    }
}
