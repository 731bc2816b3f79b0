/*
 * Tracks the device orientation and calls the given callback when it changes. While its lifecycle
 * is started, it listens for configuration-changed broadcasts through BaseIntentHandler. Each
 * broadcast re-reads the current configuration, and the callback fires only if the orientation
 * differs from the stored value. The stored value is refreshed on every start, so a change made
 * while stopped does not trigger the callback.
 */
package com.garnora.granifysdk.listeners.handlers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garnora.granifysdk.helpers.BaseIntentHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

class OrientationChangedHandler(
    private val context: Context,
    private val orientationChangeCallback: () -> Unit
) : BaseIntentHandler(context, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)), DefaultLifecycleObserver {
    internal var orientation: Int = context.resources.configuration.orientation

    /**
     * The intent is ignored; the orientation is read from the context's resources instead.
     */
    override fun onEventReceived(intent: Intent?) {
        onUpdate(context.resources.configuration)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        registerIntentListener()
        Logger.write("${::OrientationChangedHandler.name} started", Level.DEBUG)
        orientation = context.resources.configuration.orientation
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        unregisterIntentListener()
        Logger.write("${::OrientationChangedHandler.name} stopped", Level.DEBUG)
    }

    private fun onOrientationChanged(orientation: Int) {
        Logger.write("${::OrientationChangedHandler.name}: Orientation changed to $orientation", Level.DEBUG)
        orientationChangeCallback.invoke()
    }

    private fun onUpdate(config: Configuration) {
        val newOrientation = config.orientation
        // Example: a stored ORIENTATION_PORTRAIT (1) followed by a broadcast with
        // ORIENTATION_LANDSCAPE (2) updates the field and invokes the callback; a second broadcast
        // with 2 does nothing.
        if (this.orientation != newOrientation) {
            this.orientation = newOrientation
            onOrientationChanged(newOrientation)
        }
    }
}
