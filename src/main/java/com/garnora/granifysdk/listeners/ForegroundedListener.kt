/*
 * Observes the lifecycle start event and, on each start, schedules the wrapped handler's process()
 * on the given executor after delayInMilliseconds.
 */
package com.garnora.granifysdk.listeners

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class ForegroundedListener(
    val handler: LifecycleChangeHandler,
    private val listenerExecutor: ScheduledExecutorService,
    private val delayInMilliseconds: Long = 0L,
) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Even with the default delay of 0, the handler runs on the executor, not inside the
        // lifecycle callback.
        listenerExecutor.schedule({
            handler.process()
        }, delayInMilliseconds, TimeUnit.MILLISECONDS)
    }
}
