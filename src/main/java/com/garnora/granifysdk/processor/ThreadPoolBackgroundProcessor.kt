/*
 * Runs blocks on one worker thread in submission order, holding at most 30 waiting blocks.
 */
package com.garnora.granifysdk.processor

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolBackgroundProcessor(onShutdown: () -> Unit) : BackgroundProcessor {
    /**
     * With the worker busy and 30 blocks queued, the next submission is rejected, which stops the
     * pool and calls onShutdown.
     */
    private val executor = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(30),
        ShutdownSDKPolicy(onShutdown)
    )

    override fun execute(block: () -> Unit) {
        executor.execute {
            block()
        }
    }

    override fun shutdownNow() {
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }
}
