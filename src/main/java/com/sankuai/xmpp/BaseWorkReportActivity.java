/*
 * Builds the rich-text message that announces a weekly or daily work report: a tag, a title with
 * the sender and the report's dates, a progress section, a plan section and a link to the report.
 * The date argument is parsed with the yyyy-MM-dd pattern; if anything in a branch throws, the
 * stack trace is printed and the body comes back with only its tag set. A type other than WEEK or
 * DAY yields an empty body.
 */
package com.sankuai.xmpp;

import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ReportType;
import unnamed.RichTextBody;

public class BaseWorkReportActivity extends BaseEventLogFragmentActivity {

    private final String linkDescription = "查看详情";
    private final String profileUrlPrefix = "imapp://www.company.example/workreport/profile?id=";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public RichTextBody createReportMessage(String reportId, String senderName, ReportType type,
                                            String summary, String plan, String date) {
        RichTextBody textBody = new RichTextBody();
        if (type == ReportType.WEEK) {
            textBody.tag = "周报";
            try {
                Date currentDate = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // The week spans seven days, the start plus six, so a week starting on day 28 of a
                // 30-day month ends on day 4 of the next.
                calendar.add(Calendar.DAY_OF_YEAR, 6);
                // Shadows the field; only the title uses the slash pattern.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                textBody.title = senderName + " " + dateFormat.format(currentDate) + "-" +
                                 dateFormat.format(calendar.getTime());
                String msgContent = "";
                // Each section is added only when its text is non-empty, and the plan heading
                // starts with a newline, so a report with only a plan begins with a blank line.
                if (!IntentUtils.isEmpty(summary)) {
                    msgContent += "[color=#5898f7]本周工作进展:[/color]\n" + summary;
                }
                if (!IntentUtils.isEmpty(plan)) {
                    msgContent += "\n[color=#5898f7]下周工作计划:[/color]\n" + plan;
                }
                textBody.content = msgContent;
                textBody.linkDescription = linkDescription;
                // Week reports use type 2 in the link, day reports type 1.
                textBody.link = profileUrlPrefix + reportId + "&type=2";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == ReportType.DAY) {
            textBody.tag = "日报";
            try {
                Date currentDate = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // Reports from the current year leave the year out of the title
                if (new Date().getYear() == currentDate.getYear()) {
                    // replace gives yyyy/MM/dd and substring(5) drops the first five characters,
                    // the year and its slash, leaving MM/dd; this relies on date being in exactly
                    // that pattern.
                    textBody.title = senderName + " " + date.replace("-", "/").substring(5) + " " + WeekUtils.getWeekdayName(currentDate);
                } else {
                    textBody.title = senderName + " " + date.replace("-", "/") + " " + WeekUtils.getWeekdayName(currentDate);
                }
                String msgContent = "";
                Date summaryDate = dateFormat.parse(date);
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                // calendar is reset to the report date so the plan heading is one day later, e.g.
                // a report on the 31st gets a plan dated the 1st of the next month.
                calendar.setTime(summaryDate);
                if (!IntentUtils.isEmpty(summary)) {
                    msgContent += "[color=#5898f7]" + sdf.format(summaryDate) + "工作内容:[/color]\n" + summary;
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                if (!IntentUtils.isEmpty(plan)) {
                    msgContent += "\n[color=#5898f7]" + sdf.format(calendar.getTime()) + "工作计划:[/color]\n" + plan;
                }
                textBody.content = msgContent;
                textBody.linkDescription = linkDescription;
                textBody.link = profileUrlPrefix + reportId + "&type=1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return textBody;
    }
}
