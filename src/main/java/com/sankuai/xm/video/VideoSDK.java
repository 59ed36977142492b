/*
 * Wraps camera recording, H.264 encoding and playback of remote per-user video streams behind one
 * object. The constructor loads the native "tpvideo" library, creates the native VideoEngine and a
 * VideoPlayerMgr, and keeps the capture size. startRecord builds a new CameraRecorder with that
 * size and the caller's listener, and mRecording turns repeated start or stop calls into logged
 * no-ops. The encoder is created and closed under mEncoderLock, and the packet and frame methods
 * forward per-user calls to the engine. release must come last, because it sets mEngine to null
 * and later engine calls would then throw NullPointerException.
 */
package com.sankuai.xm.video;

import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.TextureView;

import com.sankuai.xm.video.codec.H264Encoder;
import com.sankuai.xm.video.engine.VideoEngine;
import com.sankuai.xm.video.engine.VideoFrameData;
import com.sankuai.xm.video.player.VideoPlayerMgr;
import com.sankuai.xm.video.record.IVideoRecorder;
import com.sankuai.xm.video.record.camera.CameraRecorder;
import com.sankuai.xm.video.utils.VideoLog;

public class VideoSDK {
    public static final int VIDEO_WIDTH = 176;
    public static final int VIDEO_HEIGHT = 144;

    public static final int ERROR_OK = 0;
    public static final int ERROR_INVALID_FILE = 100;   // 无效的语音文件.
    public static final int ERROR_NOTFOUND_FILE = 100;  // 文件不存在.
    public static final int ERROR_ALREADY_PLAYING = 101;    // 当前已经在播放.

    /**
     * A new recorder is made on each startRecord and is set to null only by release, so after
     * stopRecord it still answers getRecordDuration.
     */
    private IVideoRecorder mRecorder = null;      // 当前用到得录像器.
    private IVideoRecordListener mListener = null;
    private H264Encoder mH264Encoder = null;      // H264编码器对象.
    private VideoEngine mEngine = null; // 视频引擎.
    private VideoPlayerMgr mPlayerMgr = null;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private boolean mRecording = false;     // 是否正在录像中.
    private boolean mPlaying = false;

    // 音频播放进度标志.
    private volatile long mAudioPlayStamp = 0;

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean mSwitch = false;
    /**
     * Makes openEncoder and closeEncoder exclusive, so two threads cannot both create an encoder
     * or both close the same one.
     */
    private Object mEncoderLock = new Object();

    /** 视频录制监听器.
     */
    public interface IVideoRecordListener {
        void onVideoError();
        void onVideoPreviewSize(int width, int height);
        /**
         * The frame bytes are data[offset, offset + length), so an implementation must not assume
         * they start at index 0.
         */
        void onVideoRecordFrame(long timeStamp, byte[] data, int offset, int length, int frameType);
        String getVideoFileName();
    }

    /** 播放文件回调接口.
     */
    public interface IPlayFileListener {
        /**
         * 开始播放.
         */
        void onStarted();
        void onProgress(int seconds);
        void onError(int errorCode);
        void onFinished(String localPath);
    }

    /**
     * The width and height go to the camera recorder in startRecord, not to the encoder, which
     * takes its own size in openEncoder.
     */
    public VideoSDK(int videoWidth, int videoHeight) {
        try {
            // Loads the native code behind VideoEngine and the codec classes; a failure here is
            // logged and construction still goes on to the native engine open.
            System.loadLibrary("tpvideo");
        }
        catch (Exception e) {
            VideoLog.error("VideoSDK.loadLibrary error, e=" + e.toString());
            e.printStackTrace();
        }

        mEngine = new VideoEngine();
        mPlayerMgr = new VideoPlayerMgr(this);
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * Stops the recorder, then closes the encoder and the engine; mPlayerMgr is kept.
     */
    public void release() {
        VideoLog.log("VideoSDK.release");
        if (mRecorder != null) {
            mRecorder.stopRecord();
            mRecorder = null;
        }

        if (mH264Encoder != null) {
            mH264Encoder.close();
            mH264Encoder = null;
        }

        if (mEngine != null) {
            mEngine.close();
            mEngine = null;
        }
    }

    public void openEncoder(int videoWidth, int videoHeight) {
        synchronized (mEncoderLock) {
            // A new encoder is made only when no encoder has opened successfully, so an encoder
            // whose native open failed is replaced by a fresh one.
            if (!isEncodeReady()) {
                mH264Encoder = new H264Encoder();
                mH264Encoder.open(videoWidth, videoHeight);
            }
        }
    }

    public void closeEncoder() {
        synchronized (mEncoderLock) {
            if (mH264Encoder != null) {
                mH264Encoder.close();
                mH264Encoder = null;
            }
        }
    }

    // 返回视频编码宽度.
    public int getRecorderWidth() {
        return (mH264Encoder != null ? mH264Encoder.getWidth() : VIDEO_HEIGHT);
    }

    // 返回视频编码高度.
    public int getRecorderHeight() {
        return (mH264Encoder != null ? mH264Encoder.getHeight() : VIDEO_WIDTH);
    }

    /**
     * True only when an encoder exists and its nativeOpen returned 0.
     */
    public boolean isEncodeReady() {
        return (mH264Encoder != null && mH264Encoder.isReady());
    }

    public H264Encoder getH264Encoder() {
        return mH264Encoder;
    }

    public void setSwitch(boolean on) {
        mSwitch = on;
    }

    public boolean getSwitch() {
        return mSwitch;
    }
    

	//摄像头到前置
	public void openFrontCamera()
	{  
		((CameraRecorder)mRecorder).changeCamera(true);
	}
	
	//摄像头到后置
	public void openBackCamera()
	{  
		((CameraRecorder)mRecorder).changeCamera(false);
	}

	// 返回录制器给出的旋转后的图像.
	public Bitmap getBitmapRotation()
	{
    	return ((CameraRecorder)mRecorder).getBitmapRotation();
	}

    // Video Recorder
    public void startRecord(int previewIndex, TextureView textureView, IVideoRecordListener listener) {
        // A second start is ignored, so the first recorder and listener stay in use.
        if (mRecording) {
            VideoLog.error("VideoSDK.startRecord, mRecording=true, already start.");
            return;
        }

        // Kept so that getListener can hand the same listener to other parts of the SDK.
        mListener = listener;

        // 创建摄像头的录制器对象.
        mRecorder = new CameraRecorder(this);
        mRecorder.startRecord(mVideoWidth, mVideoHeight, previewIndex, textureView, listener);

        mRecording = true;
    }

    /** 结束相机录像.
     */
    public void stopRecord() {
        if (!mRecording) {
            VideoLog.error("VideoSDK.stopRecord, mRecording=false, not start yet.");
            return;
        }

        if (mRecorder != null) {
            mRecorder.stopRecord();
        }

        mRecording = false;
    }

    /** 返回当前录制的时长.
     */
    public int getRecordDuration() {
        // Returns 0 before the first recording; after stopRecord it returns what the stopped
        // recorder reports.
        return (mRecorder == null ? 0 : mRecorder.getDuration());
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** 播放某个人的视频流.
     */
    public void startPlay(long usid, SurfaceView surfaceView) {
        VideoLog.log("VideoSDK.startPlay, uid=" + usid);
        mPlayerMgr.startPlay(usid, surfaceView);
    }

    public void clearPlayBuffer(long uid) {
        // Drops only the native engine's buffered data for this user; the player itself is stopped
        // by stopPlay.
        mEngine.removeVideo(uid);
    }

    public void stopPlay(long uid) {
        mPlayerMgr.stopPlay(uid);
    }

    // 返回视频引擎.
    public VideoEngine getVideoEngine() {
        return mEngine;
    }

    public void leaveMeeting() {
        mPlayerMgr.leaveMeeting();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int addPacket(long uid, long timeStamp, int seq, int frames, int index, int frameType, byte[] data, int offset, int length, int flags, byte requestFlag) {
        // requestFlag becomes the engine's last "extra" argument, and the engine's return code is
        // passed back unchanged.
        return mEngine.addPacket(uid, timeStamp, seq, frames, index, frameType, data, offset, length, flags, requestFlag);
    }

    public int getFrame(long uid, byte[] dst, int offset, long now) {
        // Copies the user's next packet from the engine into dst at offset, using now as the
        // current time.
        return mEngine.getPacket(uid, dst, offset, now);
    }

    public VideoFrameData getFrameData(long uid) {
        // Gives the last I-frame info that the engine recorded for this user, or null if it has
        // seen none yet.
        return mEngine.getFrameData(uid);
    }

    public int getMaxPlayPktSeq(int uid) {
        return mEngine.getMaxPlayPktSeq(uid);
    }

    public int getLossFrames(int uid) {
        return mEngine.getLossFrames(uid);
    }

    public void setAudioPlayStamp(long audioStamp) {
        // The field is volatile, so a thread that reads it sees the newest stamp that another
        // thread set.
        mAudioPlayStamp = audioStamp;
    }

    public long getAudioPlayStamp() {
        return mAudioPlayStamp;
    }

    public IVideoRecordListener getListener() {
        return mListener;
    }
}
