/*
 * Formats log lines that name the calling method, file and line plus process and thread ids,
 * writes them to Android's Log at debug or error level, and copies each to a file sink when one is
 * set. The public entry points only wrap the private printers in a try, so a logging failure is
 * printed instead of thrown. The printers find the caller on the current stack, run String.format
 * on the arguments and build the message with formatMessage.
 */
package unnamed;

import android.util.Log;

public class ChatKitLogUtils {
    private static LogFileWriter logSink;

    public static void logDebug(Object tag, String format, Object... args) {
        try {
            printDebug(tag, format, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logError(Object tag, String format, Object... args) {
        try {
            printError(tag, format, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Skips the wrapping log classes so the real caller is reported
    private static StackTraceElement getCallerElement() {
        // The frame index assumes a fixed call depth from the public logDebug or logError, through
        // printDebug or printError, to here, so adding or removing a call level in that chain
        // changes which frame is reported; when that frame lies in one of the listed wrapper
        // files, the next frame out is used instead.
        StackTraceElement element = Thread.currentThread().getStackTrace()[5];
        String fileName = element.getFileName();
        return fileName.equalsIgnoreCase("IMLog.java")
                || fileName.equalsIgnoreCase("PubLog.java")
                || fileName.equalsIgnoreCase("ProtoLog.java")
                || fileName.equalsIgnoreCase("DataLog.java")
                || fileName.equalsIgnoreCase("NetLog.java")
                || fileName.equalsIgnoreCase("UInfoLog.java")
                ? Thread.currentThread().getStackTrace()[6] : element;
    }

    private static void printDebug(Object tag, String format, Object... args) {
        try {
            StackTraceElement element = getCallerElement();
            int line = element.getLineNumber();
            String fileName = element.getFileName();
            String methodName = element.getMethodName();
            String formatInfo = String.format(format, args);

            String tagName = getTag(tag);
            String msg = formatMessage(tagName, fileName, methodName, line, formatInfo);

            Log.d(tagName, msg);
            if (logSink != null) {
                logSink.write(msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void printError(Object tag, String format, Object... args) {
        try {
            StackTraceElement element = getCallerElement();
            int line = element.getLineNumber();
            String fileName = element.getFileName();
            String methodName = element.getMethodName();
            String formatInfo = String.format(format, args);

            String msg = formatMessage(getTag(tag), fileName, methodName, line, formatInfo);
            // A trailing Throwable argument is also handed to Log.e so its stack trace is logged;
            // String.format ignores surplus arguments, so it can sit after the ones the format
            // uses.
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                Throwable e = (Throwable) args[args.length - 1];
                Log.e(getTag(tag), msg, e);
            } else {
                Log.e(getTag(tag), msg);
            }
            if (logSink != null) {
                logSink.write(msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String formatMessage(String tag, String fileName, String methodName, int line, String formatInfo) {
        return "(" + tag
                + ") " + formatInfo + " (P:" + android.os.Process.myPid()
                + ")(T:" + Thread.currentThread().getId()
                + ") at " + methodName + " (" + fileName + ":" + line + ")";
    }

    private static String getTag(Object tag) {
        // A String tag is used as is; any other object is replaced by its class's simple name, so
        // passing this from a panel logs under that class's name.
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
