package com.sankuai.xm.meetingsdk;

public final class Const$MeetingRoler
{
    /**
     * Stored as a short. The value 0, the field default, means audience.
     */
    public static final short MEETING_ROLER_AUDIENCE            = 0;
    public static final short MEETING_ROLER_HOST                = 1;
    public static final short MEETING_ROLER_VIP                 = 2;
    public static final short MEETING_ROLER_FREE                = 3;
}
