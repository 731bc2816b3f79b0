/*
 * Logs the safe-area margins a page view received at debug level; the margins are read only when
 * the log message itself is invoked.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.SliderMargins

internal class PageViewSafeAreaAction(
        private val safeAreaCallback: (() -> SliderMargins?)?,
        private val sdk: SDK
) : () -> Unit {
    override fun invoke() {
        Logger.write(message = PageViewSafeAreaLog(safeAreaCallback, sdk), level = Level.DEBUG)
    }
}
