package com.sankuai.xm.meetingsdk;

public final class Const$MeetingStatus
{
    /**
     * The codes are sparse, with 4, 8, 10 and 12 undefined. Compare against the named values,
     * because a range check would admit undefined codes.
     */
    public static final int  MEETING_STATUS_IDLE                = 0;
    public static final int  MEETING_STATUS_JOINING             = 1;
    public static final int  MEETING_STATUS_JOIN_FAILED         = 2;
    public static final int  MEETING_STATUS_JOINED              = 3;
    public static final int  MEETING_STATUS_SESS_JOIING         = 5;
    public static final int  MEETING_STATUS_SESS_JOIN_FAILED    = 6;
    public static final int  MEETING_STATUS_SESS_JOINED         = 7;
    public static final int  MEETING_STATUS_LEAVING             = 9;
    public static final int  MEETING_STATUS_INVALID_PASSWORD    = 11;
    public static final int  MEETING_STATUS_REJECT              = 13;
}
