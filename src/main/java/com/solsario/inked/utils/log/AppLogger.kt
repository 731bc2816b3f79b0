/*
 * Writes to Logcat only while the host app's manifest marks it debuggable, checking that flag on
 * every call.
 */
package com.solsario.inked.utils.log

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.solsario.inked.MovableApp

class AppLogger {
    private val priority = Log.DEBUG

    /**
     * Returns this object, so withCause can be chained after it.
     */
    internal fun log(priority: Int, message: String) = apply {
        if (isDebugMode()) {
            Log.println(priority, "Movable Ink:", message)
        }
    }

    /**
     * Always logs at DEBUG, whatever priority the preceding log call used.
     */
    internal fun withCause(cause: Exception?) {
        if (isDebugMode()) {
            Log.println(priority, "Movable Ink:", Log.getStackTraceString(cause))
        }
    }

    fun isDebugMode(): Boolean {
        return try {
            val appInfo = getApplicationInfo(MovableApp.context.packageName)
            0 != appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun getApplicationInfo(packageName: String): ApplicationInfo {
        return MovableApp.context.packageManager.getApplicationInfo(packageName, 0)
    }
}
