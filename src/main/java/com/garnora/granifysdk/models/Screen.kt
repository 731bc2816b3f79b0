/*
 * Classifies the device as tablet or mobile from display metrics, which come either directly or
 * from a Context's resources together with the orientation.
 */
package com.garnora.granifysdk.models

import android.content.Context
import android.util.DisplayMetrics
import kotlin.math.sqrt

class Screen(val metrics: DisplayMetrics, val orientation: Int) {

    constructor(context: Context) :
        this(context.resources.displayMetrics, context.resources.configuration.orientation)

    val deviceType: DeviceType
        get() {
            val metrics = this.metrics
            // Pixels divided by dots per inch give physical inches; 1080 by 2340 px at 400 dpi
            // gives 2.7 by 5.85 inches, a 6.44-inch diagonal, below 6.5, so MOBILE.
            val height = metrics.heightPixels / metrics.ydpi
            val width = metrics.widthPixels / metrics.xdpi

            val diagonal = sqrt(height * height + width * width)
            return if (diagonal >= TABLET_THRESHOLD_INCHES) DeviceType.TABLET else DeviceType.MOBILE
        }

    companion object {

        const val TABLET_THRESHOLD_INCHES = 6.5f

    }
}
