package com.obrito.plugin

import androidx.annotation.DrawableRes

/**
 * Tutorial page whose title, subtitle and image come from the "freezeCard" tutorial content.
 */
internal class FreezeCardTutorial(ss: ContentManager) : TutorialPage(ss) {

	override fun getKey()    = "tutorial freeze card"

	override fun getHeader() = titleRef
	override fun getFooter() = subtitleRef
	override fun getLayoutId() = iconRef

	private val titleRef = ss.getRef("tutorials", "freezeCard", "title")
	private val subtitleRef = ss.getRef("tutorials", "freezeCard", "subtitle")
	@DrawableRes
	private val iconRef = R.drawable.sypi_tutorial_freeze_card

}
