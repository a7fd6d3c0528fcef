/*
 * Forwards each call to android.util.Log under one fixed tag. Every public method only picks a
 * priority and a label, and a line is written only when Log.isLoggable allows that priority for
 * the tag.
 */
package logging;

import android.util.Log;

import java.util.Arrays;

/** The app's one debug logger; every Logger import in the tree points here. */
public class Logger {
    private static final String TAG = "MobileDialer";

    private static void write(int priority, String method, Object... args) {
        // Log.isLoggable passes INFO and above by default unless the tag's level is changed, so
        // debug, verbose, trace and the DEBUG-level log* lines are usually dropped.
        if (Log.isLoggable(TAG, priority)) {
            // Arrays.deepToString also prints the contents of nested arrays; error("x", 3) writes
            // "error [x, 3]".
            Log.println(priority, TAG, method + " " + Arrays.deepToString(args));
        }
    }

    public static void debug(Object... args) { write(Log.DEBUG, "debug", args); }
    public static void info(Object... args) { write(Log.INFO, "info", args); }
    public static void error(Object... args) { write(Log.ERROR, "error", args); }
    public static void warn(Object... args) { write(Log.WARN, "warn", args); }
    public static void verbose(Object... args) { write(Log.VERBOSE, "verbose", args); }
    /**
     * Uses the same VERBOSE priority as verbose; only the "trace" label differs.
     */
    public static void trace(Object... args) { write(Log.VERBOSE, "trace", args); }
    public static void log(Object... args) { write(Log.DEBUG, "log", args); }
    public static void e(Object... args) { write(Log.ERROR, "e", args); }
    public static void i(Object... args) { write(Log.INFO, "i", args); }
    public static void logArgs(Object... args) { write(Log.DEBUG, "args", args); }
    public static void logDetail(Object... args) { write(Log.DEBUG, "detail", args); }
    public static void logEvent(Object... args) { write(Log.DEBUG, "event", args); }
    public static void logFailure(Object... args) { write(Log.WARN, "failure", args); }
    public static void logResult(Object... args) { write(Log.DEBUG, "result", args); }
    public static void logRowId(Object... args) { write(Log.DEBUG, "row", args); }
    public static void logSuccess(Object... args) { write(Log.DEBUG, "success", args); }
}
