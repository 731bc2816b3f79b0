/*
 * Resolves each redeem-confirmation content item once, when built, under
 * shopPoints/redeemConfirmation/<key>. It also keeps the ConfigManager2 and its palette for
 * callers that need more than these fixed entries.
 */
package com.obrito.plugin

class RedeemConfirmationRefs(ss: ConfigManager2) {

    internal companion object Factory {

        fun createRef(ss: ConfigManager2,
                      key: String
        ): ContentItem {
            return ss.getRef("shopPoints", "redeemConfirmation", key)
        }
    }

    /**
     * Holds the same ConfigManager2 that was used to build the entries below.
     */
    val styleService = ss

    val screenTitle: ContentItem = createRef(ss, "screenTitle")
    val cardTitle: ContentItem = createRef(ss, "cardTitle")
    val amount: ContentItem = createRef(ss, "amount")
    val disclaimer1: ContentItem = createRef(ss, "disclaimer1")
    val disclaimer2: ContentItem = createRef(ss, "disclaimer2")
    val disclaimer3: ContentItem = createRef(ss, "disclaimer3")
    val confirmButton: ContentItem = createRef(ss, "confirmButton")
    val cancelButton: ContentItem = createRef(ss, "cancelButton")
    val palette = ss.palette

}
