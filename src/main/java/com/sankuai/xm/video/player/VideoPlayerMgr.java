/*
 * Keeps at most one VideoPlayThread per user id in a concurrent map and hands every thread the
 * same H264Decoder, which keys its state by uid. Starting a uid that is already playing stops and
 * replaces its thread, and stopping also tells the SDK's video engine to remove that uid's video.
 * leaveMeeting stops everything, closes all decoder sessions and drops the decoder, which
 * getDecoder recreates on its next call.
 */
package com.sankuai.xm.video.player;

import android.view.SurfaceView;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.codec.H264Decoder;
import com.sankuai.xm.video.utils.VideoLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 视频管理类
 */
public class VideoPlayerMgr {
    private VideoSDK mSDK = null;
    private ConcurrentHashMap<Long, VideoPlayThread> mPlayers = null;
    private H264Decoder mDecoder = null;

    public VideoPlayerMgr(VideoSDK sdk) {
        mSDK = sdk;
        mPlayers = new ConcurrentHashMap<Long, VideoPlayThread>();
        mDecoder = new H264Decoder();
    }

    public VideoSDK getVideoSDK() {
        return mSDK;
    }

    /**
     * Lazily recreates the decoder after leaveMeeting has set it to null.
     */
    public H264Decoder getDecoder() {
        if (mDecoder == null) {
            mDecoder = new H264Decoder();
        }

        return mDecoder;
    }

    /**
     * Synchronized so a replace can't interleave with stopPlay or leaveMeeting; the old thread's
     * stopPlay can block for up to 2 seconds while the lock is held.
     */
    public synchronized void startPlay(long uid, SurfaceView view) {
        if (mPlayers.containsKey(uid)) {
            VideoPlayThread thread = mPlayers.get(uid);
            thread.stopPlay();

            mPlayers.remove(uid);
        }

        VideoPlayThread thread = new VideoPlayThread(this, uid);
        mPlayers.put(uid, thread);
        thread.startPlay(view);
    }

    public synchronized void stopPlay(long uid) {
        try {
            if (mPlayers.containsKey(uid)) {
                VideoPlayThread thread = mPlayers.get(uid);
                thread.stopPlay();

                mPlayers.remove(uid);
            }

            // Runs even when no thread exists for this uid.
            mSDK.getVideoEngine().removeVideo(uid);
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.error("VideoPlayerMgr.stopPlay, uid=" + uid + " ex=" + e.toString());
        }
    }

    public synchronized void leaveMeeting() {
        try {
            Iterator<Map.Entry<Long, VideoPlayThread>> it = mPlayers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, VideoPlayThread> item = it.next();
                VideoPlayThread thread = item.getValue();

                if (thread != null) {
                    thread.stopPlay();
                    mSDK.getVideoEngine().removeVideo(item.getKey());
                }
            }

            // The map is cleared in one step after every thread has been stopped.
            mPlayers.clear();
            if (mDecoder != null) {
                mDecoder.nativeCloseAll();
                mDecoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.error("VideoPlayerMgr.leaveMeeting, ex=" + e.toString());
        }
    }
}
