/*
 * Keeps weakly held subscribers and delivers each event, with its argument array, to every one
 * still reachable. addObserver first drops cleared references and any subscriber of the same
 * runtime class, so one instance per class stays registered. updateAll wraps each delivery in a
 * Runnable and sends it either to UiThreadUtil.postDelayed with 10 or to
 * BackgroundExecutor.execute, as chosen in the constructor. Both methods lock the list, so
 * registration and dispatch never interleave.
 */
package com.dratara.sdk.utility;

import com.obrito.plugin.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpEventBus<E> {
    public interface Subscriber<T>
    {
        void onEvent(T event, Object[] arg);
    }

    /**
     * Weak references let subscribers be garbage collected without unregistering; cleared entries
     * are pruned on the next add or dispatch.
     */
    private final List<WeakReference<Subscriber<E>>> observers = new ArrayList<>();
    private final boolean willPostEventOnUiThread;

    public GpEventBus(boolean willPostEventOnUiThread)
    {
        this.willPostEventOnUiThread = willPostEventOnUiThread;
    }

    public void addObserver(Subscriber<E> cb)
    {
        if(cb == null) return;

        synchronized (observers) {
            // Clean out any old garbage collected observers.
            for(Iterator<WeakReference<Subscriber<E>>> h = observers.iterator(); h.hasNext();)
            {
                WeakReference<Subscriber<E>> ref = h.next();
                Subscriber subscriber = ref.get();
                if(subscriber == null)
                {
                    h.remove();
                    continue;
                }

                // Un-register older instances of the same type tha have not yet been garbage collected.
                if(subscriber.getClass() == cb.getClass())
                {
                    h.remove();
                }
            }

            observers.add(new WeakReference<>(cb));
        }
    }

    public void updateAll(final E event, Object arg)
    {
        // Wraps the single argument in a one-element array; a null arg gives an array holding
        // null, not a null array.
        updateAll(event, new Object[] { arg });
    }

    public void updateAll(final E event, final Object[] args)
    {
        synchronized (observers) {
            for(Iterator<WeakReference<Subscriber<E>>> h = observers.iterator(); h.hasNext();) {
                final Subscriber<E> cb = h.next().get();
                if (cb == null) {
                    h.remove();
                    continue;
                }

                Runnable r  = new Runnable() {
                    public void run() {
                        cb.onEvent(event, args);
                    }
                };

                if(willPostEventOnUiThread) {
                    UiThreadUtil.postDelayed(r, 10);
                }
                else {
                    BackgroundExecutor.execute(r);
                }
            }
        }
    }
}
