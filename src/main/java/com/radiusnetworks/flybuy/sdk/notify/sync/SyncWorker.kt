/*
 * Runs as a WorkManager coroutine worker that triggers a NotifyManager sync, passing an empty
 * completion callback.
 */
package com.radiusnetworks.flybuy.sdk.notify.sync

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

import kotlinx.coroutines.coroutineScope

class SyncWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = coroutineScope {
        NotifyManager.getInstance().sync { }
        // Success is reported once sync returns; this worker does not examine the sync's result.
        Result.success()
    }
}
