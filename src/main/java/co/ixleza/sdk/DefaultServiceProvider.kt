/*
 * Returns the shared ActivityLifecycleTracker instance as the activity callbacks on every call.
 */
package co.ixleza.sdk

object DefaultServiceProvider: () -> ActivityCallbacks {
    override fun invoke(): ActivityCallbacks {
        return ActivityLifecycleTracker.getInstance()
    }
}
