/*
 * Start and end time pair ordered by end time only, ascending; startTime plays no part in
 * compareTo.
 */
package com.sankuai.xmpp.utils;

public class TimedEntry implements Comparable {
    private long startTime;
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a TimedEntry throws ClassCastException. For example, an end of
        // 5 against another end of 9 gives -1.
        TimedEntry entry = (TimedEntry)another;
        if (entry.getEndTime() > endTime) {
            return -1;
        } else if (entry.getEndTime() == endTime) {
            return 0;
        } else {
            return 1;
        }
    }
}
