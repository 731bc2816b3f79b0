/*
 * Gives the percentage of a ScrollView's first child that the bottom of the viewport has reached,
 * capped at 100.
 */
package com.garnora.granifysdk.extensions

import android.widget.ScrollView

val ScrollView.scrollDepth: Double
    get() {
        val scrollViewHeight = this.getChildAt(0).height
        val scrollYPos = (this.scrollY + this.height).toDouble()
        // For example, scrollY 500 with height 1000 and a child height of 2000 gives 1500 / 2000 *
        // 100 = 75.
        val scrollAmount = ((scrollYPos / scrollViewHeight.toDouble()) * 100.0)

        return if (scrollAmount <= 100.0) scrollAmount else 100.0
    }

@JvmName("scrollDepthOf")
fun ScrollView.getScrollDepth(): Double = scrollDepth
