/*
 * Forwards the SDK's log lines to android.util.Log at debug, error and info levels.
 */
package logging;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message, Throwable throwable) {
        // log and debug both write at debug level; log also takes a throwable.
        Log.d(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }
}
