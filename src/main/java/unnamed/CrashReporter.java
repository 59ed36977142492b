/*
 * Catches uncaught exceptions from any thread and sends the stack trace as a crash event through
 * the analytics tracker. It then passes the exception to the handler installed before it, so the
 * usual crash handling still follows.
 */
package unnamed;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static void install(Context context) {
        context = context.getApplicationContext();

        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The check stops a second install from wrapping one reporter inside another and reporting
        // each crash twice.
        if(!(current instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(current));

        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        try {
            reportCrash(writer.toString());
        } catch(Throwable ignored) {
            // Reporting must not stop the previous handler from running.
        }

        if(previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Runs on the crashing thread, not the analysis thread. If Analytics was never initialised,
     * getInstance throws and the catch in uncaughtException swallows it.
     */
    private void reportCrash(String crash) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("log", crash);

        Analytics.getInstance().getTracker().track("crash", props);
    }
}
