/*
 * Builds the safe-area log line and calls the callback anew each time it is invoked.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.SliderMargins

internal class PageViewSafeAreaLog(
        private val safeAreaCallback: (() -> SliderMargins?)?,
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        // A null callback, or one that returns null, prints null for all four margins.
        val margins = safeAreaCallback?.invoke()
        return "${sdk::trackPageView.name}" +
                ": Got safeArea: top: ${margins?.top} bottom: ${margins?.bottom} " +
                "left: ${margins?.left} right: ${margins?.right}"
    }
}
