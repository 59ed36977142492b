/*
 * Bridges to a native engine that takes incoming packets keyed by user id and returns frames for
 * playback. The constructor opens the native side at once. onVideoFrameData keeps each user's
 * latest I-frame size, type and play stamp in a concurrent map, which getFrameData reads and
 * clearIFrameDatas empties.
 */
package com.sankuai.xm.video.engine;

import com.sankuai.xm.video.utils.VideoLog;

import java.util.concurrent.ConcurrentHashMap;

public class VideoEngine {
    private ConcurrentHashMap<Long, VideoFrameData> mIFrameDatas = new ConcurrentHashMap<Long, VideoFrameData>();

    public VideoEngine() {
        open();
    }

    public native int open();
    public native void close();

    public native int addPacket(long usid, long timeStamp, int seq, int frames, int index, int frameType, byte[] data, int offset, int length, int flags, byte extra);
    public native int getPacket(long usid, byte[] dst, int offset, long now);
    public native void removeVideo(long usid);
    public native int getMaxPlayPktSeq(int usid);
    public native int getLossFrames(int usid);

    public void onVideoFrameData(long usid, short width, short height, short frameType, long playStamp) {
        if (frameType == VideoFrameData.FRAME_TYPE_I) {
            if (mIFrameDatas.containsKey(usid)) {
                VideoFrameData data = mIFrameDatas.get(usid);
                data.uid = usid;
                data.width = width;
                data.height = height;
                data.frameType = frameType;
                data.playStamp = playStamp;
            }
            else {
                VideoFrameData data = new VideoFrameData();
                data.uid = usid;
                data.width = width;
                data.height = height;
                data.frameType = frameType;
                data.playStamp = playStamp;
                mIFrameDatas.put(usid, data);
                VideoLog.log("VideoEngine.onVideoFrameData, uid=" + usid + ", width=" + width + ", height=" + height + ", frameType=" + frameType + ", playStamp=" + playStamp);
            }
        }
    }

    public VideoFrameData getFrameData(long usid) {
        return (mIFrameDatas.containsKey(usid) ? mIFrameDatas.get(usid) : null);
    }

    /**
     * Clears only this Java map; packets held by the native engine are not touched.
     */
    public void clearIFrameDatas() {
        mIFrameDatas.clear();
    }
}
