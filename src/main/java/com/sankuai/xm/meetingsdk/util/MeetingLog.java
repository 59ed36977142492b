/*
 * Static wrappers that send meeting SDK messages to FileLogUtils at info, error or debug level.
 * All three use one fixed tag.
 */
package com.sankuai.xm.meetingsdk.util;

import unnamed.FileLogUtils;

public class MeetingLog {

    public static void log(String msg) {
        FileLogUtils.info("meituan_meeting", msg);
    }

    public static void error(String msg) {
        FileLogUtils.error("meituan_meeting", msg);
    }

    public static void debug(String msg) {
        FileLogUtils.debug("meituan_meeting", msg);
    }
}
