/*
 * Adapts Android scroll containers to the Scrollable interface; this sealed hierarchy has one
 * case, which wraps a ScrollView.
 */
package com.garnora.granifysdk.models

import android.widget.ScrollView
import com.garnora.granifysdk.extensions.getScrollDepth
import com.garnora.granifysdk.featureTracking.Scrollable

sealed class ScrollableView : Scrollable {
    class ScrollViewWrapper(private val scrollView: ScrollView) : ScrollableView() {
        /**
         * Vertical scroll offset of the wrapped view, read fresh on every access.
         */
        override val scrollTop: Int
            get() = scrollView.scrollY
        override val scrollDepth: Double
            get() = scrollView.getScrollDepth()
    }
}
