/*
 * Lifecycle handler that logs a debug message and resumes the match queuer when processed;
 * MatchQueuerBackgroundedHandler is its counterpart and stops the queuer.
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.listeners.LifecycleChangeHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.periodic.MatchQueuer

internal class MatchQueuerForegroundedHandler(
    private val matchQueuer: MatchQueuer,
): LifecycleChangeHandler {
    override fun process() {
        Logger.write({ "Processing lifecycle event: MatchQueuerForegroundedHandler" }, Level.DEBUG)
        matchQueuer.resume()
    }
}
