/*
 * Resolves the text and style items for a transaction card from the style service and hands them
 * to TransactionCardView through its Style interface. Each ContentItem property is fetched once,
 * when the object is constructed, so the ConfigManager2 must already hold its content by then. The
 * interface getters alias a few of those items and report three flags that start false.
 */
package com.obrito.plugin

import com.obrito.plugin.coreviews.TransactionCardView

class LostStolenStyles(private val styleService: ConfigManager2) : TransactionCardView.Style {

    /**
     * Backing values for isStatementsVisible, isPaperlessVisible and isHeaderClickable; all three
     * begin as false.
     */
    private var statementsVisible = false
    private var paperlessVisible = false
    private var headerClickable = false

    /**
     * Like every lookupRef property, this is read during construction in declaration order, not on
     * each access.
     */
    val refreshButton: ContentItem = lookupRef(styleService, "refreshButton")

    override val cardStyle: FormStyle = styleService.palette

    val activityTitle: ContentItem = lookupRef(styleService, "activityTitle")
    val activityEmpty: ContentItem = lookupRef(styleService, "activityEmpty")
    val activityError: ContentItem = lookupRef(styleService, "activityError")
    val screenTitle: ContentItem = lookupRef(styleService, "screenTitle")
    val header: ContentItem = lookupRef(styleService, "header")
    val freezeTitle: ContentItem = lookupRef(styleService, "freezeTitle")
    val freezeSubtitle: ContentItem = lookupRef(styleService, "freezeSubtitle")
    val transactionTitle: ContentItem = lookupRef(styleService, "transactionTitle")
    val yesButton: ContentItem = lookupRef(styleService, "yesButton")
    val noButton: ContentItem = lookupRef(styleService, "noButton")
    val footerTitle: ContentItem = lookupRef(styleService, "footerTitle")
    val footerSubtitle1: ContentItem = lookupRef(styleService, "footerSubtitle1")
    val footerDescription1: ContentItem = lookupRef(styleService, "footerDescription1")
    val footerSubtitle2: ContentItem = lookupRef(styleService, "footerSubtitle2")
    val footerDescription2: ContentItem = lookupRef(styleService, "footerDescription2")
    val footerSubtitle3: ContentItem = lookupRef(styleService, "footerSubtitle3")
    val footerDescription3: ContentItem = lookupRef(styleService, "footerDescription3")
    val submitButton: ContentItem = lookupRef(styleService, "submitButton")
    val alertTitle: ContentItem = lookupRef(styleService, "alertTitle")
    val alertDescription: ContentItem = lookupRef(styleService, "alertDescription")
    val alertConfirm: ContentItem = lookupRef(styleService, "alertConfirm")

    /**
     * The generic card slots map onto specific items: message to activityEmpty, label to
     * activityTitle, error to activityError and retry to refreshButton.
     */
    override val messageStyle: ContentItem
        get() = activityEmpty

    override val labelStyle: ContentItem
        get() = activityTitle

    override val errorStyle: ContentItem
        get() = activityError
    override val retryStyle: ContentItem
        get() = refreshButton

    override val isStatementsVisible: Boolean
        get() = statementsVisible

    override val isPaperlessVisible: Boolean
        get() = paperlessVisible

    override val isHeaderClickable: Boolean
        get() = headerClickable

    /**
     * Returns the same ConfigManager2 passed to the constructor, so the card reads from the
     * service these items came from.
     */
    override val sharedState: ConfigManager2
        get() = styleService

    companion object {

        /**
         * Every key is looked up in the same section and group; for example lookupRef(ss,
         * "yesButton") calls ss.getRef("lostStolen", "summary", "yesButton").
         */
        fun lookupRef(ss: ConfigManager2, key: String): ContentItem {
            return ss.getRef("lostStolen", "summary", key)
        }
    }

}
