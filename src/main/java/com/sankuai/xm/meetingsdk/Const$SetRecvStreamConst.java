package com.sankuai.xm.meetingsdk;

/**
 * REJ_ALL (3) equals REJ_AUDIO | REJ_VIDEO (1 | 2).
 */
public class Const$SetRecvStreamConst
{
    //接收音视频
    public static final byte RECV_ALL         = 0;
    //拒绝接收音频，但接收视频
    public static final byte REJ_AUDIO        = 1;
    //拒绝接收视频，但接收音频
    public static final byte REJ_VIDEO        = 2;
    //拒绝接收音频和视频
    public static final byte REJ_ALL          = 3;

    final Const outer;

    public Const$SetRecvStreamConst(Const owner)
    {
        outer = owner;
    }
}
