/*
 * Supplies the credit-score tutorial cell: a fixed key, a title and subtitle from the
 * tutorials/creditScore config, and a drawable resource returned as `layoutId`.
 */
package com.obrito.plugin

import androidx.annotation.DrawableRes

internal class CreditScoreTutorial(ss: ConfigManager2) : BaseStyledCell(ss) {

	override val key    get() = "tutorial credit score"

	/**
	 * Custom getters read the fields declared below each time they are accessed.
	 */
	override val header get() = titleRef
	override val footer get() = subtitleRef
	override val layoutId get() = iconRes

	private val titleRef = ss.getRef("tutorials", "creditScore", "title")
	private val subtitleRef = ss.getRef("tutorials", "creditScore", "subtitle")
	@DrawableRes
	private val iconRes = R.drawable.sypi_tutorial_credit_score
}
