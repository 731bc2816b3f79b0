/*
 * Runs at app startup. It calls Utils.readApiKey, then initializes MovableApp, and declares no
 * initializers that must run first.
 */
package com.solsario.inked

import android.content.Context
import androidx.startup.Initializer
import com.solsario.inked.utils.Utils

class MovableInitializer:Initializer<MovableApp> {

    override fun create(context: Context): MovableApp {
        Utils.readApiKey(context)
        return MovableApp.initialize(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
