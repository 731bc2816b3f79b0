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
     * Updates mainHandler's level only; the static level read by getLevel stays unchanged.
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
     * Changes only the static field; getCurrentLevel still reports mainHandler's level.
     */
    public static final void setLevel(LogLevel level) {
        Logger3.level = level;
    }

    /**
     * Always returns null.
     */
    public static final ILogObserver getObserver() {
        return null;
    }

    public static final LogLevel getCurrentLevel() {
        return mainHandler.getLevel();
    }

    static {
        mainHandler = new Logger2(null);
        // Runnables posted to this handler run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        level = LogLevel.INFO;
        logBuffer = new ArrayList<>();
    }
}
