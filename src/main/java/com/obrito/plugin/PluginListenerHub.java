package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the config listeners and the weakly referenced session listeners
 * and dispatches events to them on the ui thread.
 */
public class PluginListenerHub {

    /**
     * Holds WeakReference entries to SessionListener objects. Every read and write of this list
     * synchronizes on the list itself.
     */
    public final List weakListeners;
    /**
     * A HashSet of strong references, so adding the same listener twice keeps one entry and add
     * returns false. Adds, removes and the snapshots taken for delivery synchronize on the set
     * itself.
     */
    public final Set configListeners;

    public PluginListenerHub() {
        this.weakListeners = new ArrayList<>();
        this.configListeners = new HashSet<>();
    }

    public boolean addConfigListener(SynchronyPlugIn.ConfigListener configListener) {
        synchronized (configListeners) {
            return configListeners.add(configListener);
        }
    }

    public boolean removeConfigListener(SynchronyPlugIn.ConfigListener configListener) {
        synchronized (configListeners) {
            return configListeners.remove(configListener);
        }
    }

    /**
     * The set is read when the posted runnable runs, not at call time. A listener removed in
     * between is not notified.
     */
    public void notifyLoginStatusChanged(boolean isLoggedIn) {
        UiThreadUtil.post(() -> {
            if (!configListeners.isEmpty()) {
                Iterator iterator;
                synchronized (configListeners) {
                    iterator = new ArrayList<Object>(configListeners).iterator();
                }
                while (iterator.hasNext()) {
                    ((SynchronyPlugIn.ConfigListener) iterator.next()).onLogInStatusChanged(isLoggedIn);
                }
            }
        });
    }

    public void notifyPluginInitializeComplete(final boolean isLoggedIn) {
        // Delivered after a delay of 5 through postDelayed rather than posted immediately like
        // login status changes.
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configListeners.isEmpty()) {
                    Iterator iterator;
                    synchronized (configListeners) {
                        iterator = new ArrayList<Object>(configListeners).iterator();
                    }
                    while (iterator.hasNext()) {
                        ((SynchronyPlugIn.ConfigListener) iterator.next()).onPluginInitializeComplete(isLoggedIn);
                    }
                }
            }
        }, 5L);
    }

    /**
     * Cleared references are skipped here but not removed. Only addWeakListener prunes them.
     */
    public void broadcastEvent(final EventListener.EventType2 event) {
        synchronized (weakListeners) {
            for (Object item : weakListeners) {
                WeakReference weakRef = (WeakReference) item;
                // The runnable keeps a strong reference to the listener, so it stays reachable
                // until the event is delivered.
                final EventListener listener = (EventListener) weakRef.get();
                if (listener == null) {
                    continue;
                }

                // post all event propagation to ui thread
                UiThreadUtil.postToQueue(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent2(event);
                    }
                });
            }
        }
    }

    /**
     * Only permits one listener of same class to remain in listener queue;
     * cleared references are dropped as well.
     */
    public void addWeakListener(EventListener listener) {
        // Matches on the exact runtime class. A subclass instance does not replace its parent's
        // listener.
        synchronized (weakListeners) {
            Iterator iterator = weakListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference weakRef = (WeakReference) iterator.next();
                EventListener item = (EventListener) weakRef.get();
                if (item == null) {
                    iterator.remove();
                } else if (item.getClass() == listener.getClass())
                    iterator.remove();
            }
            // Appended after pruning, so the newest listener is notified last.
            weakListeners.add(new WeakReference(listener));
        }
    }
}
