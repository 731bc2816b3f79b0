/*
 * Holds the content items for the shopPoints cancelEnrollmentConfirmation screen, each fetched
 * once at construction from the given ConfigManager2, together with its palette, for views such as
 * RedeemView to apply.
 */
package com.obrito.plugin

/** Color / text style handles for the cancel-enrollment screen. */
class CancelEnrollmentStyle(val styleService: ConfigManager2) {
    companion object Factory {
        /**
         * Every lookup shares the same two-level path, so only the final key differs per item.
         */
        fun loadStyleRef(ss: ConfigManager2, key: String): ContentItem {
            return ss.getRef("shopPoints", "cancelEnrollmentConfirmation", key)
        }
    }

    val screenTitle = loadStyleRef(styleService, "screenTitle")
    val description = loadStyleRef(styleService, "description")
    val disclaimer = loadStyleRef(styleService, "disclaimer")
    val disclaimerText = loadStyleRef(styleService, "disclaimerText")
    val confirmButton = loadStyleRef(styleService, "confirmButton")
    val cancelButton = loadStyleRef(styleService, "cancelButton")
    val palette = styleService.palette
}
