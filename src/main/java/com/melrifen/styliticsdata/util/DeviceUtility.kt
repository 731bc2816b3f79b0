/*
 * Reads Build identifiers and the usable screen size in pixels. On API 30 and above, the size is
 * the current window bounds minus the system bar insets, whether or not the bars are visible.
 * Older versions read the default display's metrics instead. screenDimens wraps both lookups and
 * returns null if either throws, as happens when ConfigManager has no context and null is cast to
 * WindowManager.
 */
package com.melrifen.styliticsdata.util

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.melrifen.styliticsdata.config.ConfigManager

internal object DeviceUtility {

    // Throws when no context is available.
    private fun fullScreenWidth(): Int {
        val wm = ConfigManager.context()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = wm.currentWindowMetrics
            val windowInsets = currentWindowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars())
            // For example, bounds 2400 wide with a 132-pixel bar on the right give 2268.
            currentWindowMetrics.bounds.width() - windowInsets.left - windowInsets.right
        } else {
            // getMetrics fills dm in place; only its pixel width is used.
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getMetrics(dm)
            dm.widthPixels
        }
    }

    // Throws when no context is available.
    private fun fullScreenHeight(): Int {
        val wm = ConfigManager.context()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val currentWindowMetrics = wm.currentWindowMetrics
            val windowInsets = currentWindowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars())
            // For example, bounds 2400 high with an 80-pixel status bar and a 126-pixel navigation
            // bar give 2194.
            currentWindowMetrics.bounds.height() - windowInsets.top - windowInsets.bottom
        } else {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getMetrics(dm)
            dm.heightPixels
        }
    }

    fun screenDimens(): Pair<Int, Int>? {
        // Width is read first; an exception from either lookup throws away both values, so callers
        // must handle null rather than a partial pair.
        try {
            return Pair(fullScreenWidth(), fullScreenHeight())
        } catch (e: Exception) {
        }
        return null
    }

    fun deviceDetails(): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>()
        data["manufacturer"] = Build.MANUFACTURER
        data["model"] = Build.MODEL
        data["device"] = Build.DEVICE
        data["brand"] = Build.BRAND
        data["version_release"] = Build.VERSION.RELEASE
        // sdk_int is stored as an Int, while the other values are strings.
        data["sdk_int"] = Build.VERSION.SDK_INT
        data["hardware"] = Build.HARDWARE
        data["product"] = Build.PRODUCT
        return data
    }
}
