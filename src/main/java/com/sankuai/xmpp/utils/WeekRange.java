/*
 * Plain holder for a week's start and end dates and its label, filled by WeekUtils.getWeekRanges.
 */
package com.sankuai.xmpp.utils;

import java.util.Date;

public class WeekRange {
    public Date start;
    public Date end;
    public String label; // 显示标签，如“本周”、“上周”
}
