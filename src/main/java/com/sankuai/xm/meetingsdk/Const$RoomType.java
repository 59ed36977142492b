package com.sankuai.xm.meetingsdk;

public final class Const$RoomType
{
    /**
     * An int field that was never set reads 0, which is ROOM_TYPE_NOMAL.
     */
    public static final int  ROOM_TYPE_NOMAL        = 0;
    public static final int  ROOM_TYPE_OFFICIAL     = 1;
}
