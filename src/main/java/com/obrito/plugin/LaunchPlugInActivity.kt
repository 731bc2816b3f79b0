/*
 * A launcher activity that makes sure the SynchronyPlugIn singleton is initialized, then opens
 * SynchronyPlugInActivity with the incoming extras and closes itself. If the plug-in is already
 * initialized, it forwards at once. Otherwise it sets the context, registers a listener and
 * initializes from stored config, and it forwards when the listener reports completion.
 */
package com.obrito.plugin

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrito.plugin.utility.SypiLog

class LaunchPlugInActivity : AppCompatActivity() {

    private val configListener = object : SynchronyPlugIn.ConfigListener {

        // Forwards whether success is true or false.
        override fun onPluginInitializeComplete(success: Boolean) {
            startPlugInActivity()
        }

        override fun onConfigUpdated() {}

        override fun onLogInStatusChanged(isLoggedIn: Boolean) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SypiLog.logCurrentThemeName(packageManager, componentName, resources)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sypi_launch_activity)

        val plugInClient = SynchronyPlugIn.getInstance()
        if (plugInClient.isInitialized()) {
            startPlugInActivity()
        } else {
            plugInClient.setContext(applicationContext)
            // Registered before initialization starts, so a completion reported during that call
            // is still received.
            plugInClient.addConfigListener(configListener)
            plugInClient.initializeFromStoredConfig(applicationContext)
        }
    }

    private fun startPlugInActivity() {
        val intent = Intent(this, SynchronyPlugInActivity::class.java)
        // Copies the extras of the launching intent onto the new one.
        this.intent?.let { originalIntent ->
            intent.putExtras(originalIntent)
        }
        startActivity(intent)
        // Finishing removes this launcher from the back stack, so Back does not return to it.
        finish()
    }
}
