/*
 * Turns a rejected task into a full SDK shutdown: it logs, stops the rejecting pool, which
 * discards its queued tasks, then calls the supplied callback. The rejected runnable is not run.
 */
package com.garnora.granifysdk.processor

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

class ShutdownSDKPolicy(
    private val onShutdown: () -> Unit
) : RejectedExecutionHandler {

    override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
        Logger.write(
            "Rejected Execution. The thread pool has been shut down, or the thread pool queue exceeds the maximum. $executor",
            Level.ERROR
        )
        executor?.shutdownNow()
        onShutdown()
    }
}
