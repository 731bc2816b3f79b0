/*
 * Keeps a list of callbacks for each lifecycle event and passes the process-wide start event on to
 * them. The first call to register attaches this object as an observer of the process lifecycle.
 * Later calls skip that step because of the flag. Listeners are appended under their event and
 * taken out again by deregister. Only ON_START is dispatched, calling foreground() on each
 * listener stored under that key, so listeners stored under other events are kept but not called
 * by this code.
 */
package com.melrifen.styliticsdata.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AppLifecycleListener: LifecycleObserver {

    private val lifeCycleListenerMap = mutableMapOf<Lifecycle.Event, ArrayList<IAppLifeCycleListener>>()

    private var didRegisterForAppLifecycleEvents = false

    private fun registerForAppLifecycleEvents() {
        // The observer is added inside a launched coroutine on the main dispatcher, because
        // androidx lifecycles expect addObserver on the main thread; this also means it is
        // attached some time after register returns.
        CoroutineScope(Dispatchers.Main).launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@AppLifecycleListener)
        }
    }

    fun register(event: Lifecycle.Event, listener: IAppLifeCycleListener) {
        if (!didRegisterForAppLifecycleEvents) {
            registerForAppLifecycleEvents()
            // SEEME: not sure having this here matter..
            didRegisterForAppLifecycleEvents = true
        }

        // Duplicates are not checked: the same listener registered twice under one event is stored
        // twice and gets foreground() twice.
        if (lifeCycleListenerMap.containsKey(event)) {
            lifeCycleListenerMap.getValue(event).add(listener)
        } else {
            lifeCycleListenerMap[event] = arrayListOf(listener)
        }
    }

    /* Handle Foreground App lifecycle event */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (lifeCycleListenerMap.containsKey(Lifecycle.Event.ON_START)) {
            val listeners = lifeCycleListenerMap.getValue(Lifecycle.Event.ON_START)
            for (listener in listeners) {
                listener.foreground()
            }
        }
    }

    fun deregister(event: Lifecycle.Event, listener: IAppLifeCycleListener) {
        if (lifeCycleListenerMap.containsKey(event)) {
            // ArrayList.remove drops only the first equal entry, and an event never registered is
            // ignored; an emptied list stays in the map.
            lifeCycleListenerMap.getValue(event).remove(listener)
        }
    }
}
