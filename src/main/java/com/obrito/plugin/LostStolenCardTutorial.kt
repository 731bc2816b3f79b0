/*
 * Supplies one tutorial page for reporting a lost or stolen card. It reads its title and subtitle
 * from the tutorials config section, returns them as the footer and header, and uses a fixed
 * analytics string as its key.
 */
package com.obrito.plugin

class LostStolenCardTutorial(ss: ConfigManager2): BaseStyledCell(ss) {

    private val analyticsName = "tutorial lost or stolen card"
    override val layoutId = R.drawable.sypi_tutorial_report
    private val title =
        ss.getRef("tutorials", "reportLostStolen", "title")
    private val subtitle =
        ss.getRef("tutorials", "reportLostStolen", "subtitle")

    override val footer: ContentItem get() {
        return title
    }

    override val header: ContentItem get() {
        return subtitle
    }


    override val key: String get() {
        return analyticsName
    }

}
