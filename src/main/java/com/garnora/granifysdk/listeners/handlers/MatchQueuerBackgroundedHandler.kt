/*
 * Lifecycle handler that logs a debug message and stops the match queuer when processed;
 * MatchQueuerForegroundedHandler is its counterpart and resumes the queuer.
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.listeners.LifecycleChangeHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.periodic.MatchQueuer

internal class MatchQueuerBackgroundedHandler(
    private val matchQueuer: MatchQueuer,
): LifecycleChangeHandler {
    override fun process() {
        Logger.write({ "Processing lifecycle event: MatchQueuerBackgroundedHandler" }, Level.DEBUG)
        matchQueuer.stop()
    }
}
