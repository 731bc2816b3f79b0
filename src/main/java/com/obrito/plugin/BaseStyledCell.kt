package com.obrito.plugin

internal abstract class BaseStyledCell(styleService: ContentManager) {
    abstract val layoutId: Int
    abstract val header: LabelBinding
    abstract val key: String
    abstract val footer: LabelBinding
    /**
     * The palette is read once, when the cell is constructed.
     */
    val palette = styleService.palette
}
