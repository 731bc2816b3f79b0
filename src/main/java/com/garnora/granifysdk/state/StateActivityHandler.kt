/*
 * Installs touch and scroll tracking on the foreground activity by wrapping its window callback in
 * a TouchDetectorWindowCallback. The wrapper feeds touch statistics and, when a scrollable view is
 * given, scroll statistics. When setUpFeatureTracking sees a different activity, it puts back the
 * previous activity's saved callback, saves the new activity's callback and wraps it. For the same
 * activity it only swaps the scroll hook and reapplies safe-area margins to active offers. Shared
 * state is read and changed inside state.runSynced.
 */
package com.garnora.granifysdk.state

import androidx.fragment.app.FragmentActivity
import com.garnora.granifysdk.featureTracking.ActivityTracker
import com.garnora.granifysdk.featureTracking.FeatureTracker
import com.garnora.granifysdk.featureTracking.TouchDetectorWindowCallback
import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.util.ThreadDispatcher

internal class StateActivityHandler (  val state: State,
                              private val featureTracker: FeatureTracker,
                              private val activityTracker: ActivityTracker
) {

    fun setUpFeatureTracking(newActivity: FragmentActivity,
                             safeAreaCallback: (() -> SliderMargins?)?,
                             scrollableView: ScrollableView?) {
        state.runSynced {
            // This is an identity check, so a new instance of the same activity class still gets a
            // fresh wrapper, and a null page also takes this branch.
            if (newActivity !== it.page?.currentActivity) {
                it.activityTracker.resetIntentListener()

                // Restore the previous activity's own window callback before wrapping the new one
                if (it.originalWindowCallback != null) {
                    it.page?.currentActivity?.window?.callback = it.originalWindowCallback
                }
                // The unwrapped callback is saved before wrapping so it can be put back when the
                // next activity arrives.
                it.originalWindowCallback = newActivity.window.callback

                setTouchDetectorWindowCallback(newActivity, scrollableView)
            } else {
                // The window already has the wrapper here, so only the scroll hook is replaced
                // instead of wrapping a second time.
                updateOnScrollCallback(newActivity, scrollableView)

                reapplySafeArea(safeAreaCallback)
            }
        }
    }

    /**
     * Posts to the main thread and re-lays out each active offer with the margins from the
     * callback; with no session or no offers it does nothing.
     */
    internal fun reapplySafeArea(safeAreaCallback: (() -> SliderMargins?)?) {
        ThreadDispatcher().runOnMain {
            state.runSynced {
                it.session?.activeOffers?.forEach { (_, offer) ->
                    offer.onLayoutChange(safeAreaCallback)
                }
            }
        }
    }

    private fun setTouchDetectorWindowCallback(currentActivity: FragmentActivity, scrollableView: ScrollableView?) {
        val originalCallback = currentActivity.window.callback
        currentActivity.window.callback = TouchDetectorWindowCallback(
            originalCallback,
            currentActivity,
            this.featureTracker.touchStatistics::update,
            this.activityTracker
        ) {
            if (scrollableView != null) {
                state.runSynced {
                    it.featureTracker.scrollStatistics.update(scrollableView)
                }
            }
        }
    }

    private fun updateOnScrollCallback(activity: FragmentActivity, scrollableView: ScrollableView?) {
        // A window without the wrapper is left unchanged.
        if (activity.window.callback is TouchDetectorWindowCallback) {
            // A null scrollableView clears the hook, which stops scroll statistics from updating.
            val callback = activity.window.callback
            (callback as TouchDetectorWindowCallback).onScrollCallback = (
                if (scrollableView == null) null else {
                    {
                        state.runSynced {
                            it.featureTracker.scrollStatistics.update(scrollableView)
                        }
                    }
                }
            )
        }
    }
}
