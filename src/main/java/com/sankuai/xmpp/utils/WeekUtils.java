/*
 * Formats dates with Chinese weekday names, and builds Monday-to-Sunday week ranges and recent-day
 * lists with the default Calendar. A weekday is found as DAY_OF_WEEK minus 1, giving 0 for Sunday
 * through 6 for Saturday. That value indexes weekNames and drives the Monday and Sunday arithmetic
 * that formatWeekRange, getWeekRanges and formatWeekStart each repeat. Computed dates keep the
 * time of day of the input date or of now.
 */
package com.sankuai.xmpp.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekUtils {

    /**
     * Indexes 0 and 7 both hold Sunday's name; the lookups here only produce indexes 0 to 6.
     */
    public static String[] weekNames = {"日", "一", "二", "三", "四", "五", "六", "日"};

    // 格式化带星期的日期，如：12/20 星期二
    public static String formatDateWithWeekday(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // 获取星期几
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // For example, a Tuesday has DAY_OF_WEEK 3, which maps to index 2, 二.
        String weekDay = "星期" + weekNames[dayOfWeek];

        return dateFormat.format(date) + " " + weekDay;
    }

    // 获取星期名称
    public static String getWeekdayName(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return "星期" + weekNames[dayOfWeek];
    }

    // 格式化本周的日期范围，如：12/15-12/21 本周
    public static String formatThisWeek(Date date) {
        // The range is computed around the given date, not today, and the 本周 label is added
        // whatever date is passed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return formatWeekRange(date, dateFormat) + " 本周";
    }

    // 格式化周范围
    public static String formatWeekRange(Date date, SimpleDateFormat dateFormat) {
        // 获取本周的起始日期（周一）和结束日期（周日）
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // 获取今天是本周的第几天
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // 计算本周的周一和周日
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(date);

        // With Monday as 1, start moves back dayOfWeek - 1 days and end moves forward 7 -
        // dayOfWeek days. Sunday, 0, is treated as the last day, so start moves back 6 and end
        // stays. For a Wednesday, 3, start moves back 2 and end forward 4.
        if (dayOfWeek == 0) {
            // 星期天
            startCal.add(Calendar.DAY_OF_YEAR, -6);
        } else if (dayOfWeek == 1) {
            // 星期一
            endCal.add(Calendar.DAY_OF_YEAR, 6);
        } else {
            startCal.add(Calendar.DAY_OF_YEAR, -(dayOfWeek - 1));
            endCal.add(Calendar.DAY_OF_YEAR, 7 - dayOfWeek);
        }

        String startStr = dateFormat.format(startCal.getTime());
        String endStr = dateFormat.format(endCal.getTime());

        return startStr + "-" + endStr;
    }

    // 获取最近三周的日期范围
    public static ArrayList<WeekRange> getWeekRanges() {
        ArrayList<WeekRange> ranges = new ArrayList<>();

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        // 获取今天是本周的第几天
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // 计算本周的周一和周日
        Calendar thisWeekStart = Calendar.getInstance();
        thisWeekStart.setTime(now);
        Calendar thisWeekEnd = Calendar.getInstance();
        thisWeekEnd.setTime(now);

        // The same Monday and Sunday arithmetic as formatWeekRange, applied to now.
        if (dayOfWeek == 0) {
            // 星期天
            thisWeekStart.add(Calendar.DAY_OF_YEAR, -6);
        } else if (dayOfWeek == 1) {
            // 星期一
            thisWeekEnd.add(Calendar.DAY_OF_YEAR, 6);
        } else {
            thisWeekStart.add(Calendar.DAY_OF_YEAR, -(dayOfWeek - 1));
            thisWeekEnd.add(Calendar.DAY_OF_YEAR, 7 - dayOfWeek);
        }

        // 第一周（本周）
        WeekRange thisWeek = new WeekRange();
        thisWeek.start = thisWeekStart.getTime();
        thisWeek.end = thisWeekEnd.getTime();
        thisWeek.label = "本周";
        ranges.add(thisWeek);

        // 第二周（上周）
        thisWeekStart.add(Calendar.DAY_OF_YEAR, -7);
        // Both calendars move back seven days at each step, so the three ranges are consecutive
        // and listed newest first.
        thisWeekEnd.add(Calendar.DAY_OF_YEAR, -7);
        WeekRange lastWeek = new WeekRange();
        lastWeek.start = thisWeekStart.getTime();
        lastWeek.end = thisWeekEnd.getTime();
        lastWeek.label = "上周";
        ranges.add(lastWeek);

        // 第三周（上上周）
        thisWeekStart.add(Calendar.DAY_OF_YEAR, -7);
        thisWeekEnd.add(Calendar.DAY_OF_YEAR, -7);
        WeekRange lastLastWeek = new WeekRange();
        lastLastWeek.start = thisWeekStart.getTime();
        lastLastWeek.end = thisWeekEnd.getTime();
        lastLastWeek.label = "上上周";
        ranges.add(lastLastWeek);

        return ranges;
    }

    // 获取最近三天日期（今天、昨天、前天）
    public static ArrayList<WeekDay> getRecentDays() {
        ArrayList<WeekDay> days = new ArrayList<>();

        // Each entry keeps the current time of day; Calendar.add on DAY_OF_YEAR also rolls back
        // across month and year boundaries.
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        // 今天
        WeekDay today = new WeekDay();
        today.date = cal.getTime();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        today.weekName = "星期" + weekNames[dayOfWeek];
        days.add(today);

        // 昨天
        cal.add(Calendar.DAY_OF_YEAR, -1);
        WeekDay yesterday = new WeekDay();
        yesterday.date = cal.getTime();
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        yesterday.weekName = "星期" + weekNames[dayOfWeek];
        days.add(yesterday);

        // 前天
        cal.add(Calendar.DAY_OF_YEAR, -1);
        WeekDay dayBeforeYesterday = new WeekDay();
        dayBeforeYesterday.date = cal.getTime();
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        dayBeforeYesterday.weekName = "星期" + weekNames[dayOfWeek];
        days.add(dayBeforeYesterday);

        return days;
    }

    // 格式化周的开始日期
    public static String formatWeekStart(Date date, SimpleDateFormat dateFormat) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // 获取今天是本周的第几天
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // 计算本周的周一
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);

        // Monday needs no shift; Sunday counts as the last day and moves back 6 days, and other
        // days move back dayOfWeek - 1.
        if (dayOfWeek == 0) {
            // 星期天
            startCal.add(Calendar.DAY_OF_YEAR, -6);
        } else if (dayOfWeek > 1) {
            startCal.add(Calendar.DAY_OF_YEAR, -(dayOfWeek - 1));
        }

        return dateFormat.format(startCal.getTime());
    }

}
