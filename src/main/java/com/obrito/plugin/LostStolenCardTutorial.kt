package com.obrito.plugin

class LostStolenCardTutorial(ss: ContentManager): BaseStyledCell(ss) {

    /**
     * This value is also the cell key that getKey returns.
     */
    private val analyticsName = "tutorial lost or stolen card"
    private val layoutId = R.drawable.sypi_tutorial_report
    /**
     * Both references are resolved once, when the cell is constructed.
     */
    private val title =
        ss.getRef("tutorials", "reportLostStolen", "title")
    private val subtitle =
        ss.getRef("tutorials", "reportLostStolen", "subtitle")

    override fun getFooter(): ContentItem {
        return title
    }

    override fun getHeader(): ContentItem {
        return subtitle
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getKey(): String {
        return analyticsName
    }

}
