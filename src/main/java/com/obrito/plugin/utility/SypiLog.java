/*
 * Wraps android.util.Log behind one process-wide on/off switch that starts off. It also adds
 * helpers that print call-stack frames, describe an Intent's action and extras, and report an
 * activity's theme name. The plain-message level methods (d, dev, e, i, v, w, wtf) all pass
 * through log, which checks the switch, and then reach logHelper. logHelper fills a missing tag
 * with DEFAULT_TAG, turns a null message into empty text and cuts long text into MAX_LINE_LENGTH
 * pieces. The formatted variants build their text with a java.util.Formatter pinned to Locale.US
 * before handing it to logHelper.
 */
package com.obrito.plugin.utility;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SypiLog {
    /**
     * logHelper uses this whenever the caller passes a null or empty tag, which callingMethods,
     * dev and logStackTrace always do.
     */
    public static final String DEFAULT_TAG = "sypi";
    /**
     * Upper bound on characters per Log.println call; logHelper cuts longer messages into pieces
     * of this size.
     */
    public static final int MAX_LINE_LENGTH = 4000;
    /**
     * Read by log, dev and both callingMethods overloads, and starts false, so nothing is written
     * until setLoggingIsEnabled(true). AtomicBoolean makes a change on one thread visible to
     * logging calls on others.
     */
    private static final AtomicBoolean isLoggingEnabled = new AtomicBoolean(false);

    public static String callingMethod() {
        // Frame 0 is this method, where the Exception is created, so index 1 is whoever called
        // callingMethod. This ignores the enable switch because it only returns text.
        final StackTraceElement methodTrace = new Exception().getStackTrace()[1];

        final StringBuilder builder = new StringBuilder();
        // Locale.US keeps the line number in plain ASCII digits whatever the device locale.
        final Formatter formatter = new Formatter(builder, Locale.US);

        // Produces one line such as Foo.bar:42 followed by a newline.
        formatter.format("%s.%s:%d\n", methodTrace.getClassName(),
                methodTrace.getMethodName(), methodTrace.getLineNumber());

        return builder.toString();
    }

    public static void callingMethods() {
        if (!isLoggingEnabled.get()) {
            return;
        }

        final StackTraceElement[] traceElements = new Exception().getStackTrace();

        final StringBuilder builder = new StringBuilder();
        final Formatter formatter = new Formatter(builder, Locale.US);

        // Caps the loop below index 4, so at most three caller frames (indices 1 to 3) are
        // printed; a shorter trace prints whatever frames exist past index 0.
        int count = ((traceElements.length < 4) ? traceElements.length : 4);

        // Note that this starts at 1. The trace will
        // always have a call to this method, so we
        // skip that by starting at 1
        for (int depth = 1; depth < count; ++depth) {
            final StackTraceElement methodTrace = traceElements[depth];

            formatter.format("%s.%s:%d\n", methodTrace.getClassName(),
                    methodTrace.getMethodName(), methodTrace.getLineNumber());
        }

        // A null tag makes logHelper use DEFAULT_TAG; traces always go out at ERROR priority.
        logHelper(Log.ERROR, null, builder.toString());
    }

    public static void callingMethods(String message) {
        if (!isLoggingEnabled.get()) {
            return;
        }

        final StackTraceElement[] traceElements = new Exception().getStackTrace();

        final StringBuilder builder = new StringBuilder();
        final Formatter formatter = new Formatter(builder, Locale.US);

        // The message heads the output, followed by one Class.method:line entry per frame.
        formatter.format("%s\n", message);

        // Skips this method's own frame and prints at most five callers
        for (int depth = 1; depth < 6 && depth < traceElements.length; ++depth) {
            final StackTraceElement methodTrace = traceElements[depth];

            formatter.format("%s.%s:%d\n", methodTrace.getClassName(),
                    methodTrace.getMethodName(), methodTrace.getLineNumber());
        }

        logHelper(Log.ERROR, null, builder.toString());
    }

    public static String checkString(String theString, String defaultString) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one yields defaultString.
        return (TextUtils.isEmpty(theString) ? defaultString : theString);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        logHelperWithFormatter(Log.DEBUG, tag, format, args);
    }

    public static void dev(String format, Object... args) {
        // Checked before formatting, so a disabled logger spends no time building the string.
        if (!isLoggingEnabled.get()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.US);
        formatter.format(format, args);
        String message = builder.toString();

        logHelper(Log.ERROR, null, message);
    }

    public static void dev(String message) {
        log(Log.ERROR, null, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String format, Object... args) {
        logHelperWithFormatter(Log.ERROR, tag, format, args);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static boolean isLoggingEnabled() {
        return isLoggingEnabled.get();
    }

    /**
     * Single checkpoint for the plain-message level methods: returns silently while the switch is
     * off, otherwise hands off to logHelper.
     */
    private static void log(int logLevel, String tag, String message) {
        if (!isLoggingEnabled.get()) {
            return;
        }

        logHelper(logLevel, tag, message);
    }

    public static void logCurrentThemeName(PackageManager packageManager, ComponentName componentName, Resources resources) {
        String themeName;
        int theme;
        try {
            // getActivityInfo throws NameNotFoundException when the component is unknown;
            // getThemeResource yields 0 when neither the activity nor its application sets a
            // theme.
            theme = packageManager.getActivityInfo(componentName, 0).getThemeResource();
            if (theme != 0x0) {
                // Gives the bare entry name, e.g. a theme declared as R.style.AppTheme is reported
                // as AppTheme.
                themeName = resources.getResourceEntryName(theme);
            } else {
                themeName = "Theme id is not available";
            }
        } catch (PackageManager.NameNotFoundException e) {
            themeName = "Theme id is not available";
        }
        // Goes through i, so nothing is written while logging is disabled; the tag is the literal
        // "SyPi", not DEFAULT_TAG.
        i("SyPi", "Current theme " + themeName);
    }

    private static void logHelper(int logLevel, String tag, String message) {
        // A null message becomes empty, so length() and substring below never see null.
        message = checkString(message, "");

        tag = checkString(tag, DEFAULT_TAG);

        // Recursive split: a 9,000-character message prints as 4,000, then 4,000, then 1,000
        // characters, all under the same tag and level.
        if (message.length() > MAX_LINE_LENGTH) {
            Log.println(logLevel, tag, message.substring(0, MAX_LINE_LENGTH));
            logHelper(logLevel, tag, message.substring(MAX_LINE_LENGTH));
        } else {
            Log.println(logLevel, tag, message);
        }
    }

    /**
     * Shared by the formatted d and e overloads; a format string that does not match its arguments
     * makes Formatter throw an IllegalFormatException back to the caller.
     */
    private static void logHelperWithFormatter(int logLevel, String tag, String format, Object... args) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.US);
        formatter.format(format, args);
        String message = builder.toString();

        logHelper(logLevel, tag, message);
    }

    /**
     * Helper method to get "pretty" metadata from an Intent.
     *
     * @param intent The intent from which to extract metadata.
     */
    public static String logIntentData(Intent intent) {
        // Builds a description only; the caller must pass the result to a logging method to write
        // it.
        if (intent == null) {
            return "Bad intent data";
        }

        StringBuilder intentInfoBuilder = new StringBuilder();

        // Intent action
        String action = intent.getAction();
        // A missing action prints as "Action: null", because string concatenation renders null
        // that way.
        intentInfoBuilder.append("Action: " + action);

        // Intent extras
        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            intentInfoBuilder.append(", Extras: ");

            // Each extra becomes "Key: k, Value: v", with the value rendered through its toString
            // and a null value printed as null.
            for (String key : bundle.keySet()) {
                intentInfoBuilder.append("Key: ");
                intentInfoBuilder.append(key);
                intentInfoBuilder.append(", Value: ");
                intentInfoBuilder.append(bundle.get(key));
            }
        } else {
            intentInfoBuilder.append(", No Extras");
        }

        return intentInfoBuilder.toString();
    }

    /**
     * Logs the stack trace of the given throwable at error level.
     */
    public static void logStackTrace(Throwable throwable) {
        // Both branches go through e, so they obey the enable switch and use DEFAULT_TAG; a long
        // trace string may be split by logHelper into several entries.
        if (throwable == null) {
            e(null, "Exception thrown but throwable is null");
        } else {
            e(null, Log.getStackTraceString(throwable));
        }
    }

    public static void setLoggingIsEnabled(boolean enabled) {
        // Takes effect for all threads at once; messages dropped while the switch was off are not
        // kept anywhere.
        isLoggingEnabled.set(enabled);
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void wtf(String tag, String message) {
        // Writes at ASSERT priority through Log.println rather than calling Log.wtf.
        log(Log.ASSERT, tag, message);
    }
}
