/*
 * Converts a view's on-screen position into an x,y pair and a Rect in screen coordinates.
 */
package com.garnora.granifysdk.extensions

import android.graphics.Rect
import android.view.View

val View.screenLocation: IntArray
    get() {
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        return location
    }

internal val View.boundingBox: Rect
    get() {
        val location = this.screenLocation
        val locationX = location[0]
        val locationY = location[1]

        // For example, a view at (10, 20) sized 100x50 gives Rect(10, 20, 110, 70).
        return Rect(
            locationX,
            locationY,
            locationX + width,
            locationY + height
        )
    }
