/*
 * Thin layer over android.util.Log: the static methods log under the fixed tag Logger, while the
 * single instance from get lets callers pass their own tag to debug.
 */
package logging;

import android.util.Log;

public final class Logger {
    public static final String TAG = "Logger";
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Throwable error) {
        // String.valueOf turns a missing message into the text "null" before it is logged with the
        // throwable.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
