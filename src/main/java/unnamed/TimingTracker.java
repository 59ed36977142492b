/*
 * Measures the duration of named operations and reports each one as an event through LogReporter.
 * Each title plus uuid key holds a queue of start times: startTiming appends one, endTiming takes
 * the oldest, puts the elapsed milliseconds under time in the event and records it, and
 * cancelTiming drops the oldest without reporting. All timer methods are synchronized on the
 * class.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TimingTracker {

    private static HashMap<String, ArrayList<Long>> timers = new HashMap<String, ArrayList<Long>>();

    public static synchronized void startTiming(String title, String uuid) {
        // Concatenation turns a null part into the text null, so the key is empty only when both
        // parts are empty strings.
        String key = title + uuid;
        if (!TextUtils.isEmpty(key)) {
            long startTime = System.currentTimeMillis();
            if (!timers.containsKey(key)) {
                ArrayList<Long> startTimes = new ArrayList<Long>();
                startTimes.add(startTime);
                timers.put(key, startTimes);
            } else {
                timers.get(key).add(startTime);
            }
        }
    }

    public static synchronized void endTiming(String title, String uuid, Map<String, Object> event) {
        String key = title + uuid;
        if (!TextUtils.isEmpty(key)) {
            long endTime = System.currentTimeMillis();
            if (timers.containsKey(key)) {
                ArrayList<Long> startTimes = timers.get(key);
                // The oldest start is used first: starts at 100 and 250 followed by an end at 400
                // report 300 and leave [250].
                long duration = endTime - startTimes.remove(0);
                if (event == null) {
                    // A map passed in by the caller is changed in place and gains the time entry.
                    event = new HashMap<String, Object>();
                }
                event.put("time", duration);
                // The key is dropped once its last start is used up, so isTiming then returns
                // false.
                if (startTimes.isEmpty()) {
                    timers.remove(key);
                }
                recordEvent(title, event);
            }
        }
    }

    public static synchronized void cancelTiming(String title, String uuid) {
        String key = title + uuid;
        if (!TextUtils.isEmpty(key) && timers.containsKey(key)) {
            ArrayList<Long> startTimes = timers.get(key);
            startTimes.remove(0);
            if (startTimes.isEmpty()) {
                timers.remove(key);
            }
        }
    }

    public static synchronized boolean isTiming(String title, String uuid) {
        String key = title + uuid;
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return timers.containsKey(key);
    }

    public static void recordEvent(String title) {
        LogReporter.getInstance().logEvent(title, null);
    }

    public static void recordEvent(String title, String key, Object value) {
        Map<String, Object> attr = new HashMap<String, Object>();
        attr.put(key, value);
        LogReporter.getInstance().logEvent(title, attr);
    }

    public static void recordEvent(String title, Map<String, Object> attr) {
        LogReporter.getInstance().logEvent(title, attr);
    }

    public static void init() {
        try {
            // Each call sets a new random session id and then calls
            // LogReporter.setNewCurrLogFilePath; a BizException from that call is only printed.
            String sessionId = UUID.randomUUID().toString();
            LogReporter.setSessionId(sessionId);
            LogReporter.getInstance().setNewCurrLogFilePath();
        } catch (BizException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the LogReporter session id, which init sets, not a user id.
     */
    public static String getUserId() {
        return LogReporter.getSessionId();
    }

    /**
     * Stored as the LogReporter log suffix, which RealTimeReportTask sends as av.
     */
    public static void setUserId(String userId) {
        LogReporter.setLogSuffix(userId);
    }

    public static void setDebug(boolean debug) {
        LogReporter.setDisabled(debug);
    }
}
