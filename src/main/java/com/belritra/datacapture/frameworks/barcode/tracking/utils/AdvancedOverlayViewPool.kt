/*
 * Holds image views in a map keyed by integer ID, and empties that map under the pool instance's
 * lock.
 */
package com.belritra.datacapture.frameworks.barcode.tracking.utils

import android.content.Context
import android.widget.ImageView

/**
 * [AdvancedOverlayViewPool] holds [ImageView] instances keyed by ID.
 */
internal open class AdvancedOverlayViewPool(private val context: Context) {
    private val views: MutableMap<Int, ImageView> = mutableMapOf()

    @Synchronized
    fun clear() {
        views.clear()
    }
}
