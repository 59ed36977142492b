/*
 * Plain holder pairing a date with its weekday label, filled by WeekUtils.getRecentDays.
 */
package com.sankuai.xmpp.utils;

import java.util.Date;

public class WeekDay {
    public Date date;
    public String weekName; // 星期几
}
