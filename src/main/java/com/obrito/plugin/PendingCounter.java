/*
 * Counts pending work under the instance lock; decrement stops at zero, so extra calls leave 0,
 * reset and clear both set 0, and isLoading equals hasPending.
 */
package com.obrito.plugin;

/**
 * Thread safe counter that never drops below zero.
 */
public final class PendingCounter {
    public int count = 0;

    public synchronized void reset() {
        count = 0;
    }

    public synchronized int decrement() {
        count = Math.max(count - 1, 0);
        return count;
    }

    public synchronized void increment() {
        count++;
    }

    public synchronized boolean hasPending() {
        return count > 0;
    }

    public synchronized void clear() {
        count = 0;
    }

    public synchronized boolean isLoading() {
        return hasPending();
    }
}
