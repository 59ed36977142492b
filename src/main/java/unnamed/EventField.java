/*
 * An enum of event fields, each with a display label that toString returns and that EventChange
 * uses as the field heading.
 */
package unnamed;

public enum EventField {
    NAME("名称", 1),
    LOCATION("地点", 2),
    ATTENDEES("成员", 3),
    STARTDATE("开始", 4),
    ENDDATE("结束", 5),
    DESCRIPTION("备注", 6),
    TITLE("标题", 7);
    String label;
    private int index;


    EventField(String label, int index) {
        this.label = label;
        this.index = index;
    }

    @Override
    public String toString() {
        return label;
    }
}
