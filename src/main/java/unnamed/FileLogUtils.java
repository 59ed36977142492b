/*
 * Static logging front end: each call formats its message with String.format, sends it to
 * Android's Log at one level and may also pass it to a shared LogFileWriter. init must run first
 * to create that writer; until then only Log output happens. Verbose and debug go to the writer
 * only when sFileLogEnabled is true, and it starts false. Info, error and exception go to the
 * writer whenever it exists. Every private log method catches Throwable, so a logging call does
 * not throw to its caller.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.IllegalFormatException;

public class FileLogUtils {

	private static LogFileWriter sLogWriter;

	private static boolean sFileLogEnabled = false;

	/**
	 * Each call replaces any earlier writer with a new one. A null or empty dir falls back to a
	 * fixed default directory.
	 */
	public static void init(String dir) {
		sLogWriter = new LogFileWriter();
		if (TextUtils.isEmpty(dir)) {
			dir = "/sdcard/elephent/logs/";
		}
		sLogWriter.setDirectory(dir);
	}

	/**
	 * The outer catch covers only IllegalFormatException, but logVerbose already catches
	 * everything itself.
	 */
	public static void verbose(Object tag, String format, Object... args) {
		try {
			logVerbose(tag, format, args);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		}
	}

	public static void debug(Object tag, String format, Object... args) {
		try {
			logDebug(tag, format, args);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void info(Object tag, String format, Object... args) {
		try {
			logInfo(tag, format, args);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void error(Object tag, String format, Object... args) {
		try {
			logError(tag, format, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exception(Object tag, Throwable t) {
		try {
			logException(tag, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs at {@link Log#VERBOSE}; also writes to the file when file logging is enabled.
	 */
	private static void logVerbose(Object tag, String format, Object... args) {
		try {
			// A format string that does not match args throws here and is caught below, so nothing
			// is logged or written.
			String message = String.format(format, args);
			Log.v(tagOf(tag), message);
			// For verbose output the file needs both an initialized writer and the file-logging
			// flag.
			if (sLogWriter != null && sFileLogEnabled) {
				sLogWriter.write(message);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Logs at {@link Log#DEBUG}; also writes to the file when file logging is enabled.
	 */
	private static void logDebug(Object tag, String format, Object... args) {
		try {
			String message = String.format(format, args);
			Log.d(tagOf(tag), message);
			if (sLogWriter != null && sFileLogEnabled) {
				sLogWriter.write(message);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Logs at {@link Log#INFO} and writes to the file.
	 */
	private static void logInfo(Object tag, String format, Object... args) {
		try {
			String message = String.format(format, args);
			Log.i(tagOf(tag), message);
			// Info goes to the file whenever init has run, whatever sFileLogEnabled holds.
			if (sLogWriter != null) {
				sLogWriter.write(message);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Logs at {@link Log#ERROR} and writes to the file.
	 */
	private static void logError(Object tag, String format, Object... args) {
		try {
			String message = String.format(format, args);
			Log.e(tagOf(tag), message);
			if (sLogWriter != null) {
				sLogWriter.write(message);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void logException(Object tag, Throwable t) {
		try {
			// Only t.toString(), the class name and message, is logged or written; the stack trace
			// is not.
			Log.e(tagOf(tag), t.toString());
			if (sLogWriter != null) {
				sLogWriter.write(t.toString());
			}
		} catch (Throwable t2) {
			t2.printStackTrace();
		}
	}

	/**
	 * A null tag throws here, and the calling log method catches it, so that message is dropped.
	 */
	private static String tagOf(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		} else {
			// Any non-String tag gives the simple name of its runtime class; for example, an
			// OldFileCleaner instance gives "OldFileCleaner".
			return tag.getClass().getSimpleName();
		}
	}
}
