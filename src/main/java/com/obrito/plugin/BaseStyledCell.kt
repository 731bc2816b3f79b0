/*
 * Subclasses supply layout, header, key and footer; the palette is taken from styleService when
 * the cell is constructed.
 */
package com.obrito.plugin

abstract class BaseStyledCell(styleService: ConfigManager2) {
    abstract val layoutId: Int
    abstract val header: ContentItem
    abstract val key: String
    abstract val footer: ContentItem
    val palette = styleService.palette
}
