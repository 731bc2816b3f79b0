package com.obrito.plugin

import androidx.annotation.DrawableRes

/**
 * Tutorial page whose title, subtitle and image come from the "creditScore" tutorial content.
 */
internal class CreditScoreTutorial(ss: ContentManager) : TutorialPage(ss) {

	override fun getKey()    = "tutorial credit score"

	override fun getHeader() = titleRef
	override fun getFooter() = subtitleRef
	override fun getLayoutId() = iconRes

	private val titleRef = ss.getRef("tutorials", "creditScore", "title")
	private val subtitleRef = ss.getRef("tutorials", "creditScore", "subtitle")
	@DrawableRes
	private val iconRes = R.drawable.sypi_tutorial_credit_score
}
