package com.sankuai.xm.meetingsdk;

public final class Const$RoomMode
{
    /**
     * Zero, the int default, means ROOM_LIMITMODE_FREE.
     */
    public static final int  ROOM_LIMITMODE_FREE    = 0;
    public static final int  ROOM_LIMITMODE_PASSWD  = 1;
    public static final int  ROOM_LIMITMODE_LOCKED  = 2;
}
