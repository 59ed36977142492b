package unnamed;

import android.util.Log;

/**
 * Writes error logs only after setDebug(true); logging is off by default.
 */
public class Logger {

    private static boolean debugEnabled = false;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static void error(String tag, String s) {
        if (debugEnabled) {
            Log.e(tag, s);
        }
    }

    public static void error(String tag, String s, Throwable throwable) {
        if (debugEnabled) {
            Log.e(tag, s, throwable);
        }
    }
}
