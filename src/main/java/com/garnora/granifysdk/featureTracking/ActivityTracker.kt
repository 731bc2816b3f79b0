package com.garnora.granifysdk.featureTracking

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.garnora.granifysdk.helpers.BaseIntentHandler

// TODO: Review this class and the rest of the activity tracking stuff in the codebase for potential threading / memory issues
internal enum class ActivityState {
    ACTIVE,
    INACTIVE
}

/**
 * Counts one-second ticks since the last tap. It becomes INACTIVE once the count reaches
 * inactivityThreshold, and a tap sets it back to ACTIVE.
 */
internal class ActivityTracker(
    private val inactivityThreshold: Int,
    context: Context) :
    BaseIntentHandler(context, IntentFilter(ACTION_ON_TAP)) {

    companion object {
        const val ACTION_ON_TAP = "com.garnora.granifysdk.activityTrackerTap"
    }

    var timeSinceLastActivity: Int = 0
    var currentActivityState = ActivityState.ACTIVE

    init {
        val mainLooper = Handler(Looper.getMainLooper())

        // Runs on the main looper and reposts itself every 1000 ms, so each tick stands for one
        // second.
        mainLooper.post(object: Runnable {
            override fun run() {
                onTick()
                mainLooper.postDelayed(this, 1000)
            }
        })

        // TODO: Figure out if we need to unregister the intent listener at the end here as well
    }

    fun resetIntentListener() {
         unregisterIntentListener()
         registerIntentListener()
    }

    override fun onEventReceived(intent: Intent?) {
        if (intent?.action != ACTION_ON_TAP)
            return

        // Tap broadcasts that arrive while unregistered are ignored.
        if (!isRegistered)
            return

        onTap()
    }

    fun onTick() {
        timeSinceLastActivity += 1

        // With a threshold of 30, the 30th tick without a tap switches to INACTIVE. A threshold of
        // 0 or less does so on the first tick.
        if (timeSinceLastActivity >= inactivityThreshold)
            currentActivityState = ActivityState.INACTIVE
    }

    fun onTap() {
        timeSinceLastActivity = 0
        currentActivityState = ActivityState.ACTIVE
    }
}
