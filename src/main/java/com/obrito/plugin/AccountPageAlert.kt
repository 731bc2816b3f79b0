/*
 * Supplies the account page alert's look to BaseAlertView: its theme, the same alert color for
 * tint and background, an info icon, and one content entry that serves as both text styler and
 * link content.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.BaseAlertView

class AccountPageAlert(val styleService: ConfigManager2) : BaseAlertView.AlertStyle {

    /**
     * Looked up once at construction, so textStyler and linkContent always return this same object
     * even if the content changes later.
     */
    val accountPageStatusRef = styleService.getContent("account", "home", "accountPageStatus")

    override val theme get() = styleService
    override val tintColor get() = styleService.styles.alertColor()

    override val backgroundColor get() = styleService.styles.alertColor()

    override val textStyler get() = accountPageStatusRef

    val linkContent get() = accountPageStatusRef

    override val icon: Int get() {
        return R.drawable.sypi_ic_info_blue
    }
}
