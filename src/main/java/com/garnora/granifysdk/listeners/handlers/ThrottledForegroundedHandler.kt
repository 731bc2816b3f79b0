/*
 * Base for handlers whose work should run only after processingDelayMilliseconds have passed since
 * the time given by lastUpdated(). process() checks this against the current time before calling
 * processThrottled().
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.listeners.LifecycleChangeHandler
import java.util.Date

abstract class ThrottledForegroundedHandler(
    private val processingDelayMilliseconds: Long,
): LifecycleChangeHandler {
    override fun process() {
        runThrottled {
            processThrottled()
        }
    }

    protected abstract fun processThrottled()

    protected abstract fun lastUpdated(): Date?

    private fun runThrottled(handler: () -> Unit) {
        if (minimumPeriodElapsed(Date())) {
            handler()
        }
    }

    private fun minimumPeriodElapsed(now: Date): Boolean {
        val lastSystemSent = lastUpdated()?.time
        // A null lastUpdated means the work always runs. The comparison is strict: with last 1000
        // and delay 5000, the work runs at 6001 but not at 6000.
        return lastSystemSent == null || now.time > lastSystemSent + processingDelayMilliseconds
    }
}
