/*
 * Runs one background loop per remote user that pulls H.264 packets from the VideoSDK into a fixed
 * buffer, opens or reopens the manager's shared decoder to match the frame size the SDK reports,
 * and hands each packet to a VideoPlayer that decodes and draws it onto the SurfaceView. startPlay
 * must come first, because it stores the view before creating the VideoPlayer, which reads the
 * view's size. stopPlay ends the loop through a volatile flag plus an interrupt, then stops the
 * player and closes the decoder for this uid.
 */
package com.sankuai.xm.video.player;

import android.view.SurfaceView;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.codec.H264Decoder;
import com.sankuai.xm.video.engine.VideoFrameData;
import com.sankuai.xm.video.utils.VideoLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 视频播放线程
 */
public class VideoPlayThread extends Thread {

    /**
     * Static, so getFrame calls from every playback thread in the process run one at a time.
     */
    private static final Lock mLock = new ReentrantLock();
    /**
     * Exit flag checked on each pass of run. It is needed besides the interrupt because the
     * private sleep catches InterruptedException, which clears the thread's interrupt status.
     */
    private volatile boolean mStopping = false;
    private volatile boolean mStart = false;
    private VideoPlayerMgr mMgr = null;
    private SurfaceView mSurfaceView = null;
    private VideoPlayer mPlayer = null;
    /**
     * Set by run to the playback thread itself and null until run starts; stopPlay uses it to
     * interrupt the loop and to poll for its end.
     */
    private Thread mThread = null;
    /**
     * Receives one packet per getFrame call; its length is the maximum packet size passed to the
     * SDK.
     */
    private byte[] vbuf = new byte[131072];
    private long mUid = 0;

    private long mLastAudioPlayStamp = 0;   // latest audio frame play stamp
    /**
     * Time the latest getFrame returned; run measures each pass against it to pace frames.
     */
    private long mLastTime = System.currentTimeMillis();

    /**
     * 获取视频播放管理器
     */
    public VideoPlayerMgr getMgr() {
        return mMgr;
    }

    /**
     * 获取回调Surface
     */
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * 构造函数
     */
    public VideoPlayThread(VideoPlayerMgr mgr, long uid) {
        super("VideoPlayerThread");
        this.mMgr = mgr;
        this.mUid = uid;
    }

    /**
     * 获取用户Uid
     */
    public long getUid() {
        return mUid;
    }

    /**
     * 开始播放
     */
    public void startPlay(SurfaceView view) {
        if (mStart) {
            VideoLog.log("VideoPlayerThread.startPlay, had started, start=" + mStart);
        } else {
            VideoLog.log("VideoPlayerThread.startPlay, uid=" + mUid + ",mThread = " + mThread);
            // The view is stored before the VideoPlayer is built, because VideoPlayer.startPlay
            // reads the view's drawing rect through getSurfaceView.
            mSurfaceView = view;
            if (mPlayer == null) {
                mPlayer = new VideoPlayer(this);
                mPlayer.startPlay();
            }

            // Closing any decoder left open for this uid makes run reopen it with the dimensions
            // of the first frame it fetches.
            H264Decoder decoder = mMgr.getDecoder();
            if (decoder != null && decoder.isOpen(mUid)) {
                decoder.close(mUid);
            }

            if (!isAlive()) {
                start();
                mStart = true;
            }
        }
    }

    public void stopPlay() {
        VideoLog.log("VideoPlayerThread.stopPlay, uid=" + mUid + ",mThread = " + mThread);
        mStopping = true;

        // mThread is null if run has not begun yet; then nothing is interrupted and the loop below
        // waits the full time.
        if (mThread != null) {
            mThread.interrupt();
            VideoLog.log("VideoPlayerThread.stopPlay, mThread.interrupt()");
        }

        // wait up to 2 seconds for the thread to stop
        for (int i = 0; i < 100; ++i) {
            if (mThread != null && !mThread.isAlive()) {
                VideoLog.log("VideoPlayerThread.stopPlay, stop at i: " + i);
                break;
            }
            // Sleeps the calling thread, not the playback thread, between polls.
            sleep(20);
        }

        // The player and decoder are torn down only after the wait, once the loop has had up to 2
        // seconds to exit.
        mStopping = false;
        mPlayer.stopPlay();

        H264Decoder decoder = mMgr.getDecoder();
        if (decoder != null) {
            decoder.close(mUid);
        }

        mStart = false;
    }

    /**
     * 执行播放线程动作
     */
    @Override
    public void run() {
        //get sdk to fetch h264 frames
        VideoSDK sdk = mMgr.getVideoSDK();

        try {
            mThread = currentThread();
            // Raises this thread's Android scheduling priority; lower values mean higher priority.
            android.os.Process.setThreadPriority(-4);

            while (!isInterrupted() && !mStopping) {
                int packetLen = 0;

                mLock.lock();
                try {
                    packetLen = sdk.getFrame(0, vbuf, vbuf.length, mUid);
                } finally {
                    mLock.unlock();
                }

                mLastTime = System.currentTimeMillis();
                // Zero means no packet was ready, so back off 20 ms and poll again.
                if (packetLen == 0) {
                    sleep(20);
                    continue;
                }

                // When the SDK supplies frame info, openDecoder opens the decoder, or reopens it
                // if the width or height changed.
                VideoFrameData vfd = sdk.getFrameData(mUid);
                if (vfd != null) {
                    openDecoder(vfd.width, vfd.height);
                }

                H264Decoder decoder = mMgr.getDecoder();
                if (!decoder.isOpen(mUid)) {
                    VideoLog.log("!decoder.isOpen(mUid) sleep(100)");
                    sleep(100);
                }

                if (packetLen == 0) {
                    sleep(20);
                    continue;
                }

                // Packets fetched while the decoder is still closed are dropped.
                if (!decoder.isOpen(mUid)) {
                    VideoLog.log("VideoPlayerThread.run, decoder not open, packet len = " + packetLen + ", uid=" + mUid);
                    continue;
                }

                mPlayer.play(vbuf, packetLen);

                long now = System.currentTimeMillis();
                // Paces one frame per 20 ms measured from the fetch: if decoding and drawing took
                // 7 ms it sleeps 13 ms, and if they took over 20 ms it does not sleep.
                long timespan = now - mLastTime;
                // 20ms 一帧
                if (timespan < 20) {
                    sleep(20 - timespan);
                }
            }
        } catch (Exception e) {
            VideoLog.error("VideoPlayerThread.run, exception happend, restart "
                    + "thread after 100ms, e=" + e.toString());
            e.printStackTrace();
        }

        VideoLog.log("VideoPlayerThread.run, finished.");
    }

    /**
     * Opens the shared decoder for this uid, or closes and reopens it when the reported size
     * differs, e.g. 640x480 becoming 1280x720. The 50 ms sleeps follow the open and fall between
     * the close and the reopen.
     */
    private void openDecoder(int width, int height) {
        H264Decoder decoder = mMgr.getDecoder();
        if (!decoder.isOpen(mUid)) {
            decoder.open(mUid, width, height);
            VideoLog.log("VideoPlayerThread.openDecoder, width=" + width + ", height=" + height);

            sleep(50);
        } else {
            if (width != decoder.getWidth(mUid) || height != decoder.getHeight(mUid)) {
                decoder.close(mUid);
                sleep(50);

                decoder.open(mUid, width, height);
                VideoLog.log("VideoPlayerThread.openDecoder, reopen");
            }
        }
    }

    /**
     * Swallows InterruptedException, so an interrupt during a sleep only shortens it and leaves
     * the interrupt status cleared; the loop relies on mStopping to exit.
     */
    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {

        }
    }
}
