/*
 * On any broadcast, ignoring its context and intent, asks the NotifyManager singleton to enqueue
 * its background worker.
 */
package com.radiusnetworks.flybuy.sdk.notify.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

class SyncBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        NotifyManager.getInstance().enqueueWorker()
    }
}
