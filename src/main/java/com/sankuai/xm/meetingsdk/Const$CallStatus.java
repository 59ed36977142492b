package com.sankuai.xm.meetingsdk;

/**
 * The values are not in call order: RINGING is 3 and OFFHOOK is 2.
 */
public class Const$CallStatus
{
    /**
     * 空闲状态
     */
    public static final byte IDLE    = 1;
    /**
     * 响铃
     */
    public static final byte RINGING = 3;
    /**
     * 接通
     */
    public static final byte OFFHOOK = 2;

    final Const outer;

    public Const$CallStatus(Const owner)
    {
        outer = owner;
    }
}
