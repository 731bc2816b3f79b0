/*
 * Static logging hub that holds a main-thread Handler, the current LogLevel (INFO until changed),
 * a shared buffer of type and message pairs, and the Logger2 singleton. setLevel writes the level
 * directly, while setLogLevel goes through Logger2. getLevel reads the static field, whereas
 * getCurrentLevel asks Logger2. All of this state is created once in the static block.
 */
package co.ixleza.sdk;

import android.os.Handler;
import android.os.Looper;

import co.ixleza.sdk.other.log.ILogObserver;
import co.ixleza.sdk.other.log.LogLevel;
import co.ixleza.sdk.other.log.LogType;

import java.util.ArrayList;

import kotlin.Pair;

public final class Logger3 {
    public static final Logger2 mainHandler;
    private static final Handler handler;
    private static LogLevel level;
    private static ArrayList<Pair<LogType, String>> logBuffer;

    public static final Handler getHandler() {
        return handler;
    }

    /**
     * Goes through mainHandler, which sets the static level that getLevel reads.
     */
    public static final void setLogLevel(LogLevel level) {
        mainHandler.updateLevel(level);
    }

    public static final LogLevel getLevel() {
        return level;
    }

    public static final ArrayList getLogBuffer() {
        return logBuffer;
    }

    /**
     * Changes the static field, which getCurrentLevel also reports through mainHandler.
     */
    public static final void setLevel(LogLevel level) {
        Logger3.level = level;
    }

    /**
     * Always returns null, so callers must not assume an observer exists.
     */
    public static final ILogObserver getObserver() {
        return null;
    }

    public static final LogLevel getCurrentLevel() {
        return mainHandler.getLevel();
    }

    static {
        mainHandler = Logger2.INSTANCE;
        // Bound to the main looper, so any work posted through it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        level = LogLevel.INFO;
        logBuffer = new ArrayList<>();
    }
}
