/*
 * Groups the content references for the shop-now card on the shop points summary, all under
 * shopPoints/summary/shopNowCard, together with the palette.
 */
package com.obrito.plugin

/**
 * Create a generic reference for shop points labels
 */
class ShopPointsStyleRefs(val styleService: ConfigManager2) {
    val titleRef: ContentItem = refFor(styleService, "title")
    val subtitleRef: ContentItem = refFor(styleService, "subtitle")
    val shopButtonRef: ContentItem = refFor(styleService, "shopButton")
    val footerRef: ContentItem = refFor(styleService, "footer")
    val palette: FormStyle

    init {
        palette = styleService.palette
    }

    companion object {
        /**
         * For example, key title resolves the path shopPoints, summary, shopNowCard, title.
         */
        fun refFor(ss: ConfigManager2, key: String): ContentItem {
            return ss.getRef("shopPoints", "summary", "shopNowCard", key)
        }
    }
}
