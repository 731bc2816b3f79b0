package com.obrito.plugin

/**
 * Create a generic reference for shop points labels
 */
internal class ShopPointsStyleRefs(val styleService: ConfigManager2) {
    val titleRef: LabelBinding = refFor(styleService, "title")
    val subtitleRef: LabelBinding = refFor(styleService, "subtitle")
    val shopButtonRef: LabelBinding = refFor(styleService, "shopButton")
    val footerRef: LabelBinding = refFor(styleService, "footer")
    val palette: ColorPalette

    init {
        palette = styleService.palette
    }

    companion object {
        fun refFor(ss: ConfigManager2, key: String): LabelBinding {
            // Every ref shares this path and differs only in the last key.
            return ss.getRef("shopPoints", "summary", "shopNowCard", key)
        }
    }
}
