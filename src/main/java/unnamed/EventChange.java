/*
 * Turns one field's edit into an HTML fragment that ChangeGroup appends to a TextView. Attendee
 * edits show the before and after groups under separate labels. Any other field shows before, then
 * after on a second indented line. The field heading is EventField's label, taken from its
 * toString.
 */
package unnamed;

import com.sankuai.xmpp.utils.IntentUtils;

public class EventChange {
    private String before;
    private String after;
    private EventField field;

    public EventChange(String before, String after, EventField field) {
        this.before = before;
        this.after = after;
        this.field = field;
    }


    public String toHtml() {
        //attendees
        String str = null;
        // The attendee path starts from an empty string, so when both sides are empty the result
        // is "" rather than null.
        if (field == EventField.ATTENDEES) {
            str = "";
            if (null != before && before.length() > 0) {
                str = "<font color='#8f8f8f'>" + field.toString() + ":&nbsp;增加了</font>";
                str += "<font color='#5898f7'>" + before + "</font>";
            }

            if (null != after && after.length() > 0) {
                // str holds text here only when the before part was written. In that case the
                // after part goes on a new indented line without repeating the field label;
                // otherwise it carries the label itself.
                if (!IntentUtils.isEmpty(str)) {
                    str += "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                    str += "<font color='#8f8f8f'>刪除了</font><font color='#5898f7'>" + after + "</font>";
                } else {
                    str += "<font color='#8f8f8f'>" + field.toString() + ":&nbsp;刪除了</font>";
                    str += "<font color='#5898f7'>" + after + "</font>";
                }

            }

        } else {
            // Other fields need both values; if either one is null, the method returns null.
            if (null != before && null != after) {
                str = "<font color='#8f8f8f'>" + field.toString() + ":&nbsp;" + before + "</font>";
                str += "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                str += "<font color='#8f8f8f'>改为</font><font color='#5898f7'>" + after + "<oM/font>";
            }
        }

        return str;
    }
}
