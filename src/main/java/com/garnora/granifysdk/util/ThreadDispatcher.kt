package com.garnora.granifysdk.util

import android.os.Handler
import android.os.Looper
import com.garnora.granifysdk.helpers.ThreadDispatcherExceptionNotifier

/**
 * Runs blocks on the main thread: at once when already there, else posted to the main looper. An
 * exception thrown by a block is published to ThreadDispatcherExceptionNotifier.
 */
class ThreadDispatcher {
    fun runOnMain(block: () -> Unit) {
        val guarded = {
            try {
                block()
            } catch (e: Exception) {
                ThreadDispatcherExceptionNotifier.publish(e)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) guarded() else Handler(Looper.getMainLooper()).post(guarded)
    }
}
