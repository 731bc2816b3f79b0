/*
 * Ends the session after 15 minutes without user activity. start sets the limits and launches one
 * polling thread; touches through TimerTouchListener and the refresh methods move
 * lastInteractionTime forward under the shared lock. While enabled, the thread checks every 50 ms.
 * On a timeout it resets the screen controller, terminates the session and dispatches
 * SESSION_TIMED_OUT.
 */
package com.obrito.plugin;

import android.view.MotionEvent;
import android.view.View;

import com.obrito.plugin.utility.SypiLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
public final class InteractionTimer {

    /**
     * Guards lastInteractionTime and the two limits, which are shared between callers and the
     * polling thread.
     */
    public final Object lock = new Object();
    public Thread timerThread = null;
    public long timeoutMillis = 0;
    public long warningMillis = 0;
    public long lastInteractionTime;
    /**
     * Starts false, so the thread started by start only idles until enable is called.
     */
    public AtomicBoolean timerActive = new AtomicBoolean(false);

    public final PlugInCore session;

    public InteractionTimer(PlugInCore session) {
        this.session = session;
    }

    public void enable() {
        timerActive.set(true);
    }

    public void disable() {

        timerActive.set(false);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void start() {
        synchronized (lock) {
            timeoutMillis = TimeUnit.MINUTES.toMillis(15);
            // 900000 ms minus 30000 ms gives 870000 ms.
            warningMillis = timeoutMillis - TimeUnit.SECONDS.toMillis(30);
            lastInteractionTime = System.currentTimeMillis();
            // Later calls reset the limits and the timestamp but reuse the running thread.
            if (timerThread == null) {
                timerThread = new Thread(timerTask);
                timerThread.start();
            }
        }
    }

    public void reset() {
        refreshInteraction();
    }

    public void refreshInteraction() {
        synchronized (lock) {
            // reset, refreshInteraction and refreshSession all set the same timestamp; they differ
            // only in the log line.
            lastInteractionTime = System.currentTimeMillis();
        }
        SypiLog.d("Sypi Timer", "update interaction timer");
    }

    public void refreshSession() {
        synchronized (lock) {
            lastInteractionTime = System.currentTimeMillis();
        }
        SypiLog.d("Sypi Timer", "update session timer");
    }

    public final Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(50);
                    synchronized (lock) {
                        long currentTime = System.currentTimeMillis();
                        // A disabled timer does not advance lastInteractionTime, so after enable
                        // an old timestamp can time out on the very next poll.
                        if (!timerActive.get()) {
                            continue;
                        }
                        long diff = currentTime - lastInteractionTime;

                        // Strictly greater: at exactly 900000 ms of idle time it waits one more
                        // poll.
                        if (diff > timeoutMillis) {
                            SypiLog.d("Sypi Timer", "Interaction timer timed out");
                            // Moving the timestamp forward means another timeout needs a full new
                            // 15-minute window.
                            lastInteractionTime = currentTime;
                            session.getScreenController().reset();
                            session.terminateSession();
                            session.dispatchEvent(EventListener.EventType2.SESSION_TIMED_OUT);
                            continue;
                        }
                    }
                }
            } catch (Throwable t) {
                // Any throwable, including an interrupt during sleep, ends the loop and the
                // thread. start does not start a new one while timerThread is non-null.
                SypiLog.logStackTrace(t);
            }
        }
    };

    public static class TimerTouchListener implements View.OnTouchListener {

        public final PlugInCore session;

        public TimerTouchListener(PlugInCore session) {
            this.session = session;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            session.getSessionTimer().refreshInteraction();
            // Returning false leaves the touch unconsumed, so the view still handles it normally.
            return false;
        }

    }

}
