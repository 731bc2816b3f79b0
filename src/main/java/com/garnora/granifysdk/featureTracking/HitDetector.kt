/*
 * Tests whether a touch's screen position falls inside the on-screen bounds of any leaf view of a
 * given type in the activity.
 */
package com.garnora.granifysdk.featureTracking

import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garnora.granifysdk.extensions.boundingBox
import com.garnora.granifysdk.extensions.getAllViews

internal class HitDetector(val activity: FragmentActivity) {
    inline fun <reified T : View> isViewTypeTapped(event: MotionEvent): Boolean {
        val allViews = activity.getAllViews()
        val buttons = allViews.filterIsInstance <T> ()

        return detectHit(buttons, event)
    }

    /**
     * Stops at the first hit, and an empty list returns false.
     */
    fun <T: View> detectHit(views: List<T>, event: MotionEvent): Boolean {
        for (view in views) {
            if (hitTest(view, event))
                return true
        }

        return false
    }

    private fun<T: View> hitTest(view: T, event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY

        // rawX and rawY are screen coordinates, like boundingBox, and Rect.contains excludes the
        // right and bottom edges.
        return view.boundingBox.contains(x.toInt(), y.toInt())
    }
}
