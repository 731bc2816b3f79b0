/*
 * Holds one widget refresh observer; each setObserver call replaces the previous one.
 */
package com.melrifen.styliticsdata.util

internal object WidgetRefreshObservable {
    private var observer: WidgetRefreshObserver? = null

    fun setObserver(observer: WidgetRefreshObserver) {
        this.observer = observer
    }
}
