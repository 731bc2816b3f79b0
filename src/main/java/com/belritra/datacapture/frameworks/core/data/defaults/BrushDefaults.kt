/*
 * Turns an optional brush into a map of its fill color, stroke color and stroke width.
 */
package com.belritra.datacapture.frameworks.core.data.defaults

import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.frameworks.core.extensions.hexString

internal class BrushDefaults private constructor(private val brush: Brush?) {
    companion object {
        fun get(brush: Brush?) =
            BrushDefaults(brush).toMap()
    }

    fun toMap() =
        mapOf(
            "fillColor" to brush?.fillColor?.hexString,
            "strokeColor" to brush?.strokeColor?.hexString,
            "strokeWidth" to (brush?.strokeWidth ?: 0f).toDouble()
        )
}
