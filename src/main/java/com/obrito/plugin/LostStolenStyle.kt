/*
 * Loads the lostStolen confirmUnrecognized content items for the title, the description and the
 * contact and logout buttons once, at construction, from the given ConfigManager2.
 */
package com.obrito.plugin

class LostStolenStyle(val styleService: ConfigManager2) {
    companion object Factory {
        fun loadStyleRef(ss: ConfigManager2, key: String): ContentItem {
            return ss.getRef("lostStolen", "confirmUnrecognized", key)
        }
    }

    val title = loadStyleRef(styleService, "title")
    val description = loadStyleRef(styleService, "description")
    val contactButton = loadStyleRef(styleService, "contactButton")
    val logoutButton = loadStyleRef(styleService, "logoutButton")
    private val palette = styleService.palette

}
