/*
 * A facade that hands meeting, audio, video, room and call-status requests from the app to a
 * single MeetingMgr built in the constructor. Most methods only log and forward. joinMeeting is
 * the exception: it checks and Base64-encodes its arguments first. The room and query methods
 * return void. IMeetingListener declares matching callbacks that carry request sequence numbers
 * and result payloads, such as room lists. The audio and video error listeners passed to startTalk
 * and startRecordVideo are kept here so that other code can fetch them later through the getters.
 */
package com.sankuai.xm.meetingsdk;

import android.content.Context;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.TextureView;

import com.sankuai.xm.meetingsdk.meeting.MeetingMgr;
import com.sankuai.xm.meetingsdk.model.HistoryItem;
import com.sankuai.xm.meetingsdk.model.MessageInfo;
import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;
import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.model.RoomMineInfo;
import com.sankuai.xm.meetingsdk.model.RoomRecommendInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.LoginSDK;

public class MeetingSDK {
    public static final int PAUSE = 0x01;
    public static final int RESUME = 0x02;

    private LoginSDK mLoginSDK;
    private Context mContext;
    /**
     * Created once in the constructor and never replaced, so every forwarded call reaches the same
     * manager for the life of this object.
     */
    private MeetingMgr mMeetingMgr = null;

    /**
     * The manager is built here with this SDK and the starting network type, but init must still
     * be called before meeting calls. loginSdk is not checked, so a null only fails later, when
     * init calls getPort on it.
     */
    public MeetingSDK(LoginSDK loginSdk, Context context, int nwType) {
        mContext = context;
        mLoginSDK = loginSdk;
        mMeetingMgr = new MeetingMgr(this, nwType);
    }

    public LoginSDK getLoginSdk() {
        return this.mLoginSDK;
    }

    public void init(long uid) {
        MeetingLog.log("MeetingSDK.init, uid=" + uid);
        // Combines the caller's uid with the port reported by the login SDK; the port is read on
        // each init call and not cached.
        mMeetingMgr.init(uid, mLoginSDK.getPort());
    }

    public void setUIStatus(int status) {
        MeetingLog.log("MeetingSDK.setUIStatus, status=" + status);
        mMeetingMgr.setUIStatus(status);
    }

    public void register(IMeetingListener listener) {
        MeetingLog.log("MeetingSDK.register, listener=" + listener);
        mMeetingMgr.register(listener);
    }

    public void unregister(IMeetingListener listener) {
        MeetingLog.log("MeetingSDK.unregister, listener=" + listener);
        mMeetingMgr.unregister(listener);
    }

    public void notifyNetworkChange(int nwType) {
        MeetingLog.log("MeetingSDK.notifyNetworkChange, net=" + nwType);
        mMeetingMgr.notifyNetworkChange(nwType);
    }

    //=========================语音会议接口=======================
    public Map<Long, Short> getMemberRoles() {
        return mMeetingMgr.getMemberRoles();
    }

    public Set<Long> getMembers() {
        return mMeetingMgr.getMembers();
    }

    public List<HistoryItem> getRoomHistoryList() {
        return mMeetingMgr.getRoomHistoryList();
    }

    public List<RoomMineInfo> getMyRooms() {
        return mMeetingMgr.getMyRooms();
    }

    public List<RoomCollectionInfo> getRoomCollection() {
        return mMeetingMgr.getRoomCollection();
    }

    public List<RoomRecommendInfo> getRecommendRooms() {
        return mMeetingMgr.getRecommendRooms();
    }

    public RoomInfo getRoomInfo(int vlid) {
        return mMeetingMgr.getRoomInfo(vlid);
    }

    /**
     * Checks membership in the manager's collection for this room id; the misspelled name is the
     * public API and must match MeetingMgr.
     */
    public boolean isInCollecction(int vlid) {
        return mMeetingMgr.isInCollecction(vlid);
    }

    /**
     * Forwards the wipe to the manager, which owns the local stored history, rooms and collection
     * data.
     */
    public void clearAllDBData() {
        mMeetingMgr.clearAllDBData();
    }

    public byte getRecvStreamStatus() {
        return mMeetingMgr.getRecvStreamStatus();
    }

    public int closeMedia(int vlid) {
        MeetingLog.log("MeetingSDK.closeMedia, vlid=" + vlid);
        return mMeetingMgr.closeMedia(vlid);
    }

    public int resumeMedia(int vlid) {
        MeetingLog.log("MeetingSDK.resumeMedia, vlid=" + vlid);
        return mMeetingMgr.resumeMedia(vlid);
    }

    public int closeVideo(int vlid) {
        MeetingLog.log("MeetingSDK.closeVideo, vlid=" + vlid);
        return mMeetingMgr.closeVideo(vlid);
    }

    /**
     * Returns 17 without calling the manager when vlid is 0. Otherwise it returns 0 once the
     * request is handed over, so 0 means "sent", not "joined". Any join outcome has to come from
     * the listener's onJoinMeeting.
     */
    public int joinMeeting(int vlid, String password) {
        int res = 17;
        MeetingLog.log("MeetingSDK.joinMeeting, vlid=" + vlid);

        // The do/while(false) block lets the vlid check break straight to the return with res
        // still 17.
        do {
            if (0 == vlid) {
                break;
            }

            // A null password is treated as an empty one, so the encoding below never sees null.
            if (null == password) {
                password = "";
            }

            // base64 encode
            password = new String(Base64.encode(password.getBytes(), Base64.NO_WRAP));

            // res is set before the call, so an exception thrown by the manager propagates instead
            // of returning 0.
            res = 0;
            mMeetingMgr.joinMeeting(vlid, password);
        } while (false);

        return res;
    }

    public void leaveMeeting() {
        MeetingLog.log("MeetingSDK.leaveMeeting");
        mMeetingMgr.leaveMeeting();
    }

    public void leaveSession() {
        MeetingLog.log("MeetingSDK.leaveSession");
        mMeetingMgr.leaveSession();
    }

    public void applyMeetingRoler(short roler) {
        MeetingLog.log("MeetingSDK.applyMeetingRoler, roler = " + roler);
        mMeetingMgr.applyMeetingRoler(roler);
    }

    /**
     * Unlike the other messaging calls this is not logged, and the manager's int result is
     * returned unchanged.
     */
    public int sendVLMessage(int vlid, String text, String url) {
        return mMeetingMgr.sendVLMessage(vlid, text, url);
    }

    public ArrayList<MessageInfo> getRoomMessages() {
        return mMeetingMgr.getRoomMessages();
    }

    public int getMeetingStatus() {
        return mMeetingMgr.getMeetingStatus();
    }

//=========================AUDIO部分接口=======================

    private AudioDevicesErrorListener mAudioErrorListener = null;

    /**
     * Returns the listener from the most recent startTalk. It is null until then, and stopTalk
     * does not clear it.
     */
    public AudioDevicesErrorListener getAudioErrorListener() {
        return mAudioErrorListener;
    }

    public void startTalk(AudioDevicesErrorListener listener) {
        MeetingLog.log("MeetingSDK.startTalk");
        // The listener is stored before talking starts, so it is already available through the
        // getter while the manager begins; passing null removes any earlier listener.
        this.mAudioErrorListener = listener;
        // The manager is always called with true for both start and stop here.
        mMeetingMgr.startTalk(true);
    }

    public void stopTalk() {
        MeetingLog.log("MeetingSDK.stopTalk");
        mMeetingMgr.stopTalk(true);
    }

    public boolean isTalking() {
        return mMeetingMgr.isTalking();
    }

    public void startPlayVideo(long senderUid, SurfaceView videoView) {
        MeetingLog.log("MeetingSDK.startPlayVideo, uid = " + senderUid);
        mMeetingMgr.startPlayVideo(senderUid, videoView);
    }

    public void stopPlayVideo(long senderUid) {
        MeetingLog.log("MeetingSDK.stopPlayVideo, uid = " + senderUid);
        mMeetingMgr.stopPlayVideo(senderUid);
    }

//=========================VIDEO部分接口=======================

    private VideoDevicesErrorListener mVideoErrorListener = null;

    /**
     * Returns the listener from the most recent startRecordVideo, or null if none was given;
     * stopRecordVideo leaves it in place.
     */
    public VideoDevicesErrorListener getVideoErrorListener() {
        return mVideoErrorListener;
    }

    public void startRecordVideo(int targetVlid, TextureView videoView, VideoDevicesErrorListener listener) {
        MeetingLog.log("MeetingSDK.startRecordVideo");
        // Stored before recording starts, just as startTalk stores its audio listener.
        this.mVideoErrorListener = listener;
        mMeetingMgr.startRecordVideo(targetVlid, videoView);
    }

    public void stopRecordVideo() {
        MeetingLog.log("MeetingSDK.stopRecordVideo");
        mMeetingMgr.stopRecordVideo();
    }

    public boolean isRecordingVideo() {
        return mMeetingMgr.isRecordingVideo();
    }

//=========================AUDIO播放音频接口=======================

    public boolean startAudio() {
        MeetingLog.log("MeetingSDK.startAudio");
        // Audio playback maps to the manager's startPlay/stopPlay pair, separate from
        // startTalk/stopTalk, and returns its boolean result.
        return mMeetingMgr.startPlay();
    }

    public void stopAudio() {
        MeetingLog.log("MeetingSDK.stopAudio");
        mMeetingMgr.stopPlay();
    }

    public boolean isAudioPlaying() {
        return mMeetingMgr.isAudioPlaying();
    }

//=========================会议室部分接口=======================

    public void createRoom(String name, String desc, int type, int volume, int exitTime, String logoUrl) {
        mMeetingMgr.createRoom(name, desc, type, volume, exitTime, logoUrl);
    }

    public void queryMyRoom() {
        mMeetingMgr.queryMyRoom();
    }

    public void queryRoomInfo(List<Integer> roomIds) {
        mMeetingMgr.queryRoomInfo(roomIds);
    }

    public void searchRoom(String keyword) {
        mMeetingMgr.searchRoom(keyword);
    }

    public void updateRoom(int roomId, String name, String desc, int type, int volume, int exitTime, String logoUrl) {
        mMeetingMgr.updateRoom(roomId, name, desc, type, volume, exitTime, logoUrl);
    }

    public void updateLogo(int roomId, String logoUrl) {
        mMeetingMgr.updateLogo(roomId, logoUrl);
    }

    public void addColletion(int roomId) {
        mMeetingMgr.addColletion(roomId);
    }

    public void removeCollection(int roomId) {
        mMeetingMgr.removeCollection(roomId);
    }

    public void queryCollection() {
        mMeetingMgr.queryCollection();
    }

    public void queryRecommendation(int volume, int limit) {
        mMeetingMgr.queryRecommendation(volume, limit);
    }

//=========================VOIP接口=======================

    public void notifyCallStatus(byte status) {
        MeetingLog.log("MeetingSDK.notifyCallStatus, status = " + status);
        // The VoIP call status byte is passed unchanged to the manager's onCallStatus.
        mMeetingMgr.onCallStatus(status);
    }

    /**
     * Carries no error details; it is held by the SDK until the manager or other code fetches it
     * through getAudioErrorListener.
     */
    public interface AudioDevicesErrorListener {
        void onError();
    }

    /**
     * Result and event callbacks for meeting and room requests; the reqSeq parameters let a caller
     * match a response to the request that produced it.
     */
    public interface IMeetingListener {
        void onSyncVLStyleChange(int vlid, int vlStyle, long fromUid);

        void onMeetingStatusChange(int vlid, int status);

        void onBehaviorNotify(int vlid, long fromUid, byte subBiz, HashMap<Integer, Integer> params);

        void onMeetingRolerChange(int vlid, Map<Long, Short> mems);

        void onKickClient(int vlid, long kicked_uid, short duration);

        void onApplyMeetingRoler(int reqSeq, int vlid, short roler);

        void onJoinMeeting(int reqSeq, int vlid);

        void onLeaveMeeting(int reqSeq, int vlid, long uid);

        void onMemberDelta(int vlid, List<Long> addMems, List<Long> delMems);

        void onIMCacheBatch(List<MessageInfo> messageInfos);

        void onMessageInfo(MessageInfo messageInfo);

        void onCreateRoom(int reqSeq, int vlid);

        void onUpdateRoom(int reqSeq);

        void onQueryMyRoom(int reqSeq, List<RoomInfo> roomInfos);

        void onQueryRoomInfoRes(int reqSeq, List<Integer> vlids, List<RoomInfo> roomInfos);

        void onSearchRoom(int reqSeq, String key, List<RoomInfo> roomInfos);

        void onUpdateLogo(int vlid, int reqSeq, String logo, String uri, long suid);

        void onAddCollectionRes(int vlid, int reqSeq);

        void onRemoveCollectionRes(int vlid, int reqSeq);

        void onQueryCollectionRes(int reqSeq, List<Integer> vlids);

        void onQueryRecommendationRes(int reqSeq, List<RoomInfo> roomInfos, int total);

        void onPVLSetRecvStreamRes(long suid, int reqSeq, int result, byte targetStatus);
    }

    /**
     * Same shape as the audio error listener, kept separately so audio and video failures can be
     * reported apart.
     */
    public interface VideoDevicesErrorListener {
        void onError();
    }
}
