package com.sankuai.xm.meetingsdk;

public final class Const$RoomStyle
{
    /**
     * Zero, the int default, means ROOM_STYLE_FREE.
     */
    public static final int  ROOM_STYLE_FREE        = 0;
    public static final int  ROOM_STYLE_MEETTING    = 1;
}
