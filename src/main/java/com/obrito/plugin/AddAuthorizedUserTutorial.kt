/*
 * Describes the add-authorized-user tutorial as a styled cell with a fixed key and icon layout,
 * plus header and footer content items fetched once from the config manager.
 */
package com.obrito.plugin

class AddAuthorizedUserTutorial(ss: ConfigManager2) : BaseStyledCell(ss) {
    private val name = "tutorial add authorized user"
    private val iconResId = R.drawable.sypi_tutorial_card_holder
    private val titleRef: ContentItem = ss.getContent("tutorials", "addAuthorizedUser", "title")
    private val subtitleRef: ContentItem = ss.getContent("tutorials", "addAuthorizedUser", "subtitle")

    override val header get() = subtitleRef
    override val key get() = name
    override val footer get() = titleRef
    override val layoutId get() = iconResId
}
