/*
 * Plain holder for one user's latest I-frame size, type code and play stamp, filled in by
 * VideoEngine.
 */
package com.sankuai.xm.video.engine;

public class VideoFrameData {
    public static short FRAME_TYPE_I = 1;
    public static short FRAME_TYPE_P = 2;
    public static short FRAME_TYPE_B = 3;

    public long    uid;
    public short    width;
    public short    height;
    public short    frameType;  // 1=I, 2=P, 3=B.
    public long playStamp;
}
