package com.sankuai.xm.meetingsdk.util;

import unnamed.LogUtils2;

/**
 * All meeting log lines share one tag so they can be filtered together.
 */
public class MeetingLog {

    public static void log(String msg) {
        LogUtils2.info("meituan_meeting", msg);
    }

    public static void error(String msg) {
        LogUtils2.error("meituan_meeting", msg);
    }

    public static void debug(String msg) {
        LogUtils2.debug("meituan_meeting", msg);
    }
}
