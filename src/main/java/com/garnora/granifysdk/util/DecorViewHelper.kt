package com.garnora.granifysdk.util

import android.app.Activity
import android.content.Context
import com.garnora.granifysdk.models.Dimensions

/**
 * The size of an activity's decor view, or null when the context has no window.
 */
object DecorViewHelper {
    fun getDecorViewWidthHeight(context: Context): Dimensions? {
        val decorView = (context as? Activity)?.window?.decorView ?: return null
        return Dimensions(decorView.width, decorView.height)
    }
}
