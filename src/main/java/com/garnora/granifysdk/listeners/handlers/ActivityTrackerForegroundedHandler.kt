/*
 * Lifecycle handler that logs a debug message and then calls the activity tracker's onTap each
 * time it is processed.
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.featureTracking.ActivityTracker
import com.garnora.granifysdk.listeners.LifecycleChangeHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

internal class ActivityTrackerForegroundedHandler(
    private val activityTracker: ActivityTracker,
): LifecycleChangeHandler {
    override fun process() {
        Logger.write({ "Processing lifecycle event: ActivityTrackerForegroundedHandler" }, Level.DEBUG)
        activityTracker.onTap()
    }
}
