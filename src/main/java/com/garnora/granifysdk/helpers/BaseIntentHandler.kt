/*
 * Wraps one broadcast receiver around a context and intent filter, so subclasses only override
 * onEventReceived to handle matching intents. The isRegistered flag guards both calls, so a
 * repeated register or unregister only logs instead of touching the platform.
 */
package com.garnora.granifysdk.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

open class BaseIntentHandler(private val context: Context, private val intentFilter: IntentFilter) {
    protected var isRegistered: Boolean = false
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            onEventReceived(intent)
        }
    }

    open fun onEventReceived(intent: Intent?) {}

    fun registerIntentListener() {
        if (!isRegistered) {
            Logger.write("${javaClass.simpleName} intent listener registered", Level.DEBUG)
            // From Android 13 (API 33) an export flag is passed, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, intentFilter)
            }
            isRegistered = true
        } else {
            Logger.write("${javaClass.simpleName} intent listener already registered", Level.DEBUG)
        }
    }

    fun unregisterIntentListener() {
        if (!isRegistered) {
            Logger.write("${javaClass.simpleName} intent listener attempted unregister without being registered", Level.DEBUG)
        } else {
            Logger.write("${javaClass.simpleName} intent listener unregistered", Level.DEBUG)
            try {
                context.unregisterReceiver(receiver)
            } catch (e: IllegalStateException) {
                Logger.write("${javaClass.simpleName} isRegistered state mismatch caught in unregister", Level.WARN)
            } finally {
                // The flag is cleared in finally, so it resets even when the platform reports the
                // receiver as not registered, and a later register call still goes through.
                isRegistered = false
            }
        }
    }
}
