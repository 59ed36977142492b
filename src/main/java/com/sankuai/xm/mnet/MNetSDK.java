/*
 * Bridges Java and the native tpmnet library. The static block loads the native code once, when
 * the class is initialised. The native methods are commands such as joining or leaving a session
 * and sending voice or video. The public on* methods are entry points that pass events, such as
 * session results and received media frames, on to the IMNetListener given at construction. Each
 * of them checks the listener first, so with a null listener every event is silently dropped. If
 * loading fails, only an error is logged, and any later native call throws UnsatisfiedLinkError.
 */
package com.sankuai.xm.mnet;

import android.util.Log;

import com.sankuai.xm.mnet.utils.MNetLog;

public class MNetSDK {

    /**
     * Receiver for connection, session, media and statistics events forwarded by the on* methods.
     */
    public static interface IMNetListener {
        void onMNetConnected();

        void onMNetDisConnected();

        void onJoinSession(int res, int sid, byte opType);

        void onLeaveSession(int res);

        void onAudioData(long sid, long timestamp, int seq, byte[] data, int len);

        void onVideoData(long sid, long timestamp, int seq, int ts, int frameType, int frameIndex,
                         byte[] data, int len, int params_set, int fps, byte level);

        void onMediaFlowStat(long sendFlowBytes, long recvFlowBytes);

        void onMPDetectClient(int sid, long callId, byte deviceType);
    }

    private IMNetListener mListener = null;

    public MNetSDK(IMNetListener listener) {
        mListener = listener;
    }

    public void onMNetConnected() {
        if (mListener != null) {
            mListener.onMNetConnected();
        }
    }

    public void onMNetDisConnected() {
        if (mListener != null) {
            mListener.onMNetDisConnected();
        }
    }

    public void onJoinSession(int res, int sid, byte opType) {
        // Among these forwarders, only this one writes to Android Log directly instead of going
        // through MNetLog.
        Log.d("meituan_mnet", "onJoinSession, res=" + res + ", sid=" + sid);
        if (mListener != null) {
            mListener.onJoinSession(res, sid, opType);
        }
    }

    public void onLeaveSession(int res) {
        if (mListener != null) {
            mListener.onLeaveSession(res);
        }
    }

    public void onAudioData(long sid, long timestamp, int seq, byte[] data, int len) {
        if (mListener != null) {
            mListener.onAudioData(sid, timestamp, seq, data, len);
        }
    }

    public void onVideoData(long sid, long timestamp, int seq, int ts, int frameType, int frameIndex,
                            byte[] data, int len, int params_set, int fps, byte level) {
        if (mListener != null) {
            mListener.onVideoData(sid, timestamp, seq, ts, frameType, frameIndex,
                    data, len, params_set, fps, level);
        }
    }

    public void onMediaFlowStat(long sendFlowBytes, long recvFlowBytes) {
        if (mListener != null) {
            mListener.onMediaFlowStat(sendFlowBytes, recvFlowBytes);
        }
    }

    public void onMPDetectClient(int sid, long callId, byte deviceType) {
        if (mListener != null) {
            mListener.onMPDetectClient(sid, callId, deviceType);
        }
    }

    static {
        try {
            // The shared GNU C++ runtime is loaded before tpmnet.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("tpmnet");
            MNetLog.log("MNetSDK, tpmnet loaded.");
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught, so the class still loads and the failure shows
            // up later, on the first native call.
            MNetLog.error("MNetSDK, load library tpmnet fail");
        }
    }

    /**
     * The native methods below are implemented in the library loaded above.
     */
    public native void init();

    public native void release();

    public native boolean isTalking();

    public native void notifyNetChange(int netType, boolean isNetLogin);

    public native void notifyLoginDisconnected();

    public native void joinSession(String addrs, String token, short channelNum, int sessionType,
                                   long sessionId, byte loginDeviceType);

    public native void setLastVideoPlaySeq(long callId, int lastVideoPlaySeq);

    public native void resetVideoLostCheck();

    public native void leaveSession();

    public native void sendVoice(long timestamp, byte[] data, int len);

    public native void sendVideo(long timestamp, int level, int seq, int ts, byte[] data, int len);

    public native int getRtt();

    public native void sendMPDetectClientRes(int sid, long callId, byte deviceType);

    public native boolean hasLink();

    public native void setNetStatus(int status);
}
