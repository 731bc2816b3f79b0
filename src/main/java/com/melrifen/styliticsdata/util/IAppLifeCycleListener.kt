package com.melrifen.styliticsdata.util

/**
 * Told by AppLifecycleListener when the app comes to the foreground.
 */
internal interface IAppLifeCycleListener {
    fun foreground()
}
