package com.sankuai.xm.meetingsdk;

public final class Const$LeaveReason
{
    /**
     * Numbering starts at 1, so 0 is not a defined reason.
     */
    public static final int MNET_LEAVE_REASON_USER    = 1;
    public static final int MNET_LEAVE_REASON_NET     = 2;
}
