/*
 * Supplies the activate-card alert's style: the given style service, the primary palette colour
 * for both tint and background, a card-activation icon, and a text reference looked up once at
 * construction.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

/**
 * Config object for the activate card alert used on home/account
 */
internal class ActivateCardAlertConfig(private val styleService: ConfigManager2) :
    BaseAlertView.AlertStyle {
    private val activateCardRef: ContentItem

    init {
        // Runs after the constructor property is set, so the theme getter already returns
        // styleService; textStyler reuses this single lookup.
        activateCardRef = theme.getRef("account", "home", "activateCard")
    }

    override val theme: ConfigManager2 get() {
        return styleService
    }

    override val tintColor: Int get() {
        return theme.palette.getPrimaryColor()
    }

    override val backgroundColor: Int get() {
        return theme.palette.getPrimaryColor()
    }

    override val textStyler: ContentItem get() {
        return activateCardRef
    }

    override val icon: Int get() {
        return R.drawable.sypi_ic_card_activate_home_screen
    }
}
