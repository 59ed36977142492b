package com.sankuai.xm.meetingsdk;

public final class Const$SendVLMessageStatus
{
    /**
     * 0 is success, and every nonzero code is a kind of failure.
     */
    public static final short RES_SUCCESS           = 0;
    public static final short RES_FAIL              = 1;
    public static final short RES_INVALID_PARAMS    = 2;
    public static final short RES_INVALID_STATUS    = 3;

}
