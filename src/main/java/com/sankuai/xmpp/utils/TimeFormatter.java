/*
 * Formats message timestamps for display as clock times, dates, Chinese day words or elapsed-time
 * phrases. The three context-based formatters share two static Time objects, created lazily and
 * set again on every call. They compare only the year and day-of-year of now and the target, so
 * calendar boundaries, not elapsed hours, decide the branch.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;

public class TimeFormatter {
    private static Time nowTime;
    private static Time targetTime;

    /**
     * Zero or negative timestamps give an empty string. The same day shows the time only. One or
     * two days earlier in the same year gives 昨天 or 前天 plus the time, other days of the year show
     * date and time, and other years show the date with year and no time. For example, now on day
     * 100 and target on day 98 gives 前天 plus the time, while 31 Dec seen on 1 Jan takes the
     * other-year branch.
     */
    public static String formatChatTime(final Context context, final long when) {
        if (when <= 0) {
            return "";
        }

        if (nowTime == null) {
            nowTime = new Time();
        }
        if (targetTime == null) {
            targetTime = new Time();
        }

        nowTime.setToNow();
        targetTime.set(when);

        int base_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT
                | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_24HOUR;
        int format_flags = base_flags | DateUtils.FORMAT_SHOW_TIME;

        if (targetTime.year != nowTime.year) {
            format_flags = base_flags | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (targetTime.yearDay != nowTime.yearDay) {
            if (nowTime.yearDay - targetTime.yearDay == 1) {
                return "昨天 " + DateUtils.formatDateTime(context, when, base_flags | DateUtils.FORMAT_SHOW_TIME);
            } else if (nowTime.yearDay - targetTime.yearDay == 2) {
                return "前天 " + DateUtils.formatDateTime(context, when, base_flags | DateUtils.FORMAT_SHOW_TIME);
            }
            format_flags = base_flags | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Like formatChatTime, but without the day words and without the time on other days; it also
     * accepts 0.
     */
    public static String formatShortTime(final Context context, final long when) {
        if (when < 0) {
            return "";
        }

        if (nowTime == null) {
            nowTime = new Time();
        }
        if (targetTime == null) {
            targetTime = new Time();
        }

        nowTime.setToNow();
        targetTime.set(when);

        int base_flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT
                | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_24HOUR;
        int format_flags = base_flags | DateUtils.FORMAT_SHOW_TIME;

        if (targetTime.year != nowTime.year) {
            format_flags = base_flags | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (targetTime.yearDay != nowTime.yearDay) {
            format_flags = base_flags | DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }

    /**
     * Gives HH:mm for today and MM-dd for any other day, including days in other years.
     */
    public static String formatSimpleTime(Context context, long when) {
        if (when < 0) {
            return "";
        }

        if (nowTime == null) {
            nowTime = new Time();
        }
        if (targetTime == null) {
            targetTime = new Time();
        }

        nowTime.setToNow();
        targetTime.set(when);

        String format_pattern = "HH:mm";

        if (targetTime.year != nowTime.year) {
            format_pattern = "MM-dd";
        } else if (targetTime.yearDay != nowTime.yearDay) {
            format_pattern = "MM-dd";
        }

        return formatWithPattern(when, format_pattern);
    }

    /**
     * Uses elapsed milliseconds with integer division, so 150000 ms gives 2分钟前 and 90 minutes
     * gives 1小时前. Future times give an empty string.
     */
    public static String formatRelativeTime(long when) {
        if (when < 0) {
            return "";
        }

        long now = System.currentTimeMillis();
        long deltaTime = now - when;

        if (deltaTime < 0) {
            return "";
        } else if (deltaTime < 1000 * 60) {
            return "刚刚";
        } else if (deltaTime < 1000 * 60 * 60) {
            return deltaTime / (1000 * 60) + "分钟前";
        } else if (deltaTime < 1000 * 60 * 60 * 24) {
            return deltaTime / (1000 * 60 * 60) + "小时前";
        } else {
            return deltaTime / (1000 * 60 * 60 * 24) + "天前";
        }
    }

    /**
     * Uses the default locale and time zone; DateFormat.format accepts the boxed long as epoch
     * milliseconds.
     */
    public static String formatWithPattern(final long when, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(when);
    }

}
