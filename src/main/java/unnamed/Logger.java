/*
 * Android log wrapper whose static and instance methods all write only while one shared static
 * debug switch is on, which is off by default.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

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

    private static Logger instance;

    /**
     * The push client's logger: the instance calls below log under the same switch.
     */
    public static synchronized Logger getInstance(Context context) {
        // The context argument is not read; the first call creates the single instance and later
        // calls return it, with synchronization keeping concurrent first calls from creating two.
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void verbose(String tag, String s) {
        if (debugEnabled) {
            Log.v(tag, s);
        }
    }

    public void debug(String tag, String s) {
        if (debugEnabled) {
            Log.d(tag, s);
        }
    }

    public void info(String tag, String s) {
        if (debugEnabled) {
            Log.i(tag, s);
        }
    }

    public void warn(String tag, String s) {
        if (debugEnabled) {
            Log.w(tag, s);
        }
    }

    public static void error(String tag, String s, Throwable throwable) {
        if (debugEnabled) {
            Log.e(tag, s, throwable);
        }
    }
}
