package com.garnora.granifysdk.util

import android.content.Context

/**
 * The height of the system status bar.
 */
object StatusBarHelper {
    fun getStatusBarOffsetHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun getStatusBarOffsetHeightInDp(context: Context): Float =
        getStatusBarOffsetHeight(context) / context.resources.displayMetrics.density
}
