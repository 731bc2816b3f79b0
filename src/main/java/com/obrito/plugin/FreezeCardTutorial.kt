/*
 * Supplies the freeze-card tutorial cell: a fixed key, a title and subtitle from the
 * tutorials/freezeCard config, and a drawable resource returned as `layoutId`.
 */
package com.obrito.plugin

import androidx.annotation.DrawableRes

internal class FreezeCardTutorial(ss: ConfigManager2) : BaseStyledCell(ss) {

	override val key    get() = "tutorial freeze card"

	/**
	 * Custom getters read the fields declared below on each access.
	 */
	override val header get() = titleRef
	override val footer get() = subtitleRef
	override val layoutId get() = iconRef

	private val titleRef = ss.getRef("tutorials", "freezeCard", "title")
	private val subtitleRef = ss.getRef("tutorials", "freezeCard", "subtitle")
	@DrawableRes
	private val iconRef = R.drawable.sypi_tutorial_freeze_card

}
