/*
 * Contract for running blocks off the caller's thread and stopping abruptly.
 */
package com.garnora.granifysdk.processor

interface BackgroundProcessor {
    fun execute(block: () -> Unit)
    fun shutdownNow()
}
