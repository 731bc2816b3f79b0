/*
 * Turns Android activity pause and resume callbacks into single background and foreground
 * notifications, using one flag so repeated pauses or resumes in a row fire the handler only once.
 * The other lifecycle callbacks do nothing. Handlers are stored by setCallbacks, and until it is
 * called, transitions only update the flag. The companion creates one shared tracker lazily on the
 * first get().
 */
package co.ixleza.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Starting at true means a resume right after construction fires nothing; the foreground handler
 * runs only for a resume that follows a pause.
 */
internal class ActivityLifecycleTracker(private var isResumed: Boolean = true) : ActivityCallbacks,
        Application.ActivityLifecycleCallbacks {
    private var onForeground: (() -> Unit)? = null
    private var onBackground: (() -> Unit)? = null

    companion object LifecycleTrackerHolder {
        private lateinit var instance: ActivityCallbacks

        /**
         * Returns the shared tracker, creating it on first use.
         */
        fun get(): ActivityCallbacks {
            if (!::instance.isInitialized) {
                instance = ActivityLifecycleTracker()
            }
            return instance
        }
    }

    /**
     * Switching from one activity to another pauses the first and resumes the second, so it
     * produces a background call followed by a foreground call.
     */
    override fun onActivityPaused(activity: Activity) {
        if (!isResumed) {
            return
        }
        isResumed = false
        onBackground?.invoke()
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) {
        if(isResumed) {
            return
        }
        isResumed = true
        onForeground?.invoke()
    }

    fun setCallbacks(onEnterForegroundHandler: () -> Unit, onEnterBackgroundHandler: () -> Unit) {
        onForeground = onEnterForegroundHandler
        onBackground = onEnterBackgroundHandler
    }

    fun isForeground(): Boolean = isResumed
}
