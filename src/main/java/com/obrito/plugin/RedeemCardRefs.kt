/*
 * Looks up each redeem-card content item once, at construction, under the path
 * shopPoints/summary/redeemCard/<key>. It exposes them as properties along with the palette, so a
 * view can style the card from a single object.
 */
package com.obrito.plugin

class RedeemCardRefs(ss: ConfigManager2) {

    internal companion object Factory {

        /**
         * Lives in the companion so the property initializers can call it with the constructor's
         * ss before the instance is complete.
         */
        fun createRef(ss: ConfigManager2,
                      key: String
        ): ContentItem {
            return ss.getRef("shopPoints", "summary", "redeemCard", key)
        }
    }

    /**
     * Initializers run in declaration order, each making one getRef call.
     */
    val title: ContentItem = createRef(ss, "title")
    val subtitle: ContentItem = createRef(ss, "subtitle")
    val fieldPlaceholder: ContentItem = createRef(ss, "fieldPlaceholder")
    val fieldDescription: ContentItem = createRef(ss, "fieldDescription")
    val fieldError: ContentItem = createRef(ss, "fieldError")
    val redeemButton: ContentItem = createRef(ss, "redeemButton")
    val autoRedeem: ContentItem = createRef(ss, "autoRedeem")
    val autoRedeemOn: ContentItem = createRef(ss, "autoRedeemOn")
    val autoRedeemOff: ContentItem = createRef(ss, "autoRedeemOff")
    val enrollButton: ContentItem = createRef(ss, "enrollButton")
    val unenrollButton: ContentItem = createRef(ss, "unenrollButton")
    val palette = ss.palette

}
