/*
 * Tutorial cell for alerts whose header and footer come from the "tutorials"/"alerts" config refs:
 * the header shows the subtitle entry and the footer the title.
 */
package com.obrito.plugin

class AlertsTutorialItem(ss: ConfigManager2) : BaseStyledCell(ss) {

    override val key: String = "tutorial alerts"
    override val layoutId: Int = R.drawable.sypi_tutorial_alert

    private val titleRef = ss.getRef("tutorials", "alerts", "title")
    private val subtitleRef = ss.getRef("tutorials", "alerts", "subtitle")

    override val header: ContentItem
        get() = subtitleRef

    override val footer: ContentItem
        get() = titleRef

}
