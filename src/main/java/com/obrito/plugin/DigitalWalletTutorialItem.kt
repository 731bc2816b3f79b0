/*
 * Tutorial cell for digital wallets, with a fixed key and drawable and two content references
 * looked up once at construction.
 */
package com.obrito.plugin

class DigitalWalletTutorialItem(ss: ConfigManager2) : BaseStyledCell(ss) {

	private val title = "tutorial wallets"
	private val iconRes = R.drawable.sypi_tutorial_wallet
	private val titleRef: ContentItem
	private val subtitleRef: ContentItem

    init {
        titleRef = ss.getRef("tutorials", "digitalPay", "title")
        subtitleRef = ss.getRef("tutorials", "digitalPay", "subtitle")
    }

    override val key: String
        get() = title

    /**
     * Returns the wallet drawable id.
     */
    override val layoutId: Int
        get() = iconRes

    /**
     * The header uses the subtitle content, and the footer uses the title content.
     */
    override val header: ContentItem
        get() = subtitleRef

    override val footer: ContentItem
        get() = titleRef
}
