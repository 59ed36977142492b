/*
 * Runs a client's part in one meeting room: requests such as join, leave, role, chat text, stream
 * and behaviour notices are marshalled and sent up through LoginSDK as PushMessage payloads.
 * Incoming protocol payloads go to a ProtoHandler built around this manager, and the public on*
 * methods update shared state (mMeetingStatus, the member maps, the message cache, Current) and
 * then call the matching notify* method. Each notify* method posts to mMeetingWorker, which calls
 * every registered listener. Joining takes two steps: the server's join response supplies media
 * server addresses, and then MNetSDK's session result sets the final status and reports the join.
 * Captured audio and video go out through MNetSDK, and received packets are fed into AudioSDK and
 * VideoSDK.
 */
package com.sankuai.xm.meetingsdk.meeting;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.TextureView;

import com.sankuai.xm.audio.AudioSDK;
import com.sankuai.xm.meetingsdk.Current;
import com.sankuai.xm.meetingsdk.MeetingSDK;
import com.sankuai.xm.meetingsdk.MeetingWorker;
import com.sankuai.xm.meetingsdk.db.DBService;
import com.sankuai.xm.meetingsdk.db.CollectionTable;
import com.sankuai.xm.meetingsdk.db.HistoryTable;
import com.sankuai.xm.meetingsdk.db.MineRoomsTable;
import com.sankuai.xm.meetingsdk.db.RecommendTable;
import com.sankuai.xm.meetingsdk.db.RoomInfoTable;
import com.sankuai.xm.meetingsdk.db.task.DBAddHistoryTask;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLApplyMeetingRoler;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBehaviorNotify;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBro2Others;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoin;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLKickClientRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLLeave;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMessageInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLSetRecvStream;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLTextInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.ProtoUriSet;
import com.sankuai.xm.meetingsdk.model.HistoryItem;
import com.sankuai.xm.meetingsdk.model.MessageInfo;
import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;
import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.model.RoomMineInfo;
import com.sankuai.xm.meetingsdk.model.RoomRecommendInfo;
import com.sankuai.xm.meetingsdk.model.TextMessageInfo;
import com.sankuai.xm.meetingsdk.room.RoomTaskMgr;
import com.sankuai.xm.meetingsdk.util.MeetingLog;
import com.sankuai.xm.meetingsdk.util.Utils;
import com.sankuai.xm.mnet.MNetSDK;
import com.sankuai.xm.video.VideoSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ConnectionListener;
import unnamed.HighPriorityWorker;
import unnamed.LoginSDK;
import unnamed.LoginSession;
import unnamed.LowPriorityWorker;
import unnamed.ProtoLog;
import unnamed.PushMessage;
import unnamed.VideoPreviewListener;

/**
 * Implements ConnectionListener because the constructor registers it with LoginSDK for
 * ProtoUriSet.URIS, so connection, login, logoff and protocol events for those uris arrive at the
 * overrides below.
 */
public class MeetingMgr implements ConnectionListener {
    public static final int PING_TIME_OUT = 3;
    private static final int PAUSE = 1;
    private static final int RESUME = 2;
    /**
     * Listeners to call back. Every notify* method walks this set on the mMeetingWorker thread,
     * and because it is a set, registering the same listener twice still gives one callback.
     */
    HashSet<MeetingSDK.IMeetingListener> mCallbacks = new HashSet<MeetingSDK.IMeetingListener>();
    private ProtoHandler mProtoHandler;
    private MeetingWorker mMeetingWorker = null;
    /**
     * Status codes set in this class: 0 from initOtherSDK and clear, 1 from joinMeeting, 3 after a
     * successful join response, 5 when the media session join starts, 6 or 7 from
     * notifyJoinSession, 9 from leaveMeeting, and 2, 11 or 13 from the failed join branches.
     * joinSession refuses to run at 5 or 7, and onJoinMeeting accepts a response only at 1.
     */
    private int mMeetingStatus;
    /**
     * Maps member uid to role. onJoinMeeting replaces this field with the map the server sent,
     * member deltas and role changes edit it, and leaveMeeting clears it. getMemberRoles returns
     * this live map to callers.
     */
    Map<Long, Short> mMemberRoles = new HashMap<Long, Short>();
    /**
     * Member uids, kept alongside mMemberRoles: both are filled, trimmed and cleared at the same
     * points.
     */
    Set<Long> mMembers = new HashSet<Long>();
    /**
     * Chat messages keyed by message uuid, so a message that arrives again under the same uuid
     * replaces the earlier entry instead of adding a second one.
     */
    private ConcurrentHashMap<String, MessageInfo> mMeetingMsgs = new ConcurrentHashMap<String, MessageInfo>();
    /**
     * Last value reported by onPVLSetRecvStreamRes, kept even when the result code is a failure.
     * initOtherSDK and every joinMeeting reset it to 0.
     */
    private byte mRecvStreamStatus;
    AudioSDK mAudioSDK = null;
    MNetSDK mMNetSDK = null;
    VideoSDK mVideoSDK = null;
    LoginSDK mLoginSDK = null;
    private RoomTaskMgr mRoomTaskMgr = null;
    private int mNet = 0;
    /**
     * Uid and app id that the database was last opened for. init compares them to skip a repeated
     * setup.
     */
    private long mMyUid = 0;
    private short mAppid = 0;
    /**
     * The user's wish to talk, as distinct from the recorder's state. Only calls with isCleanTrans
     * true change it, so the startTalk and stopTalk calls made by onCallStatus (which pass false)
     * keep it. That lets talking resume after the call status returns to 1.
     */
    private boolean mSetRecordingAudio = false;
    /**
     * Worker that runs the delayed join and role-request timeout runnables stored in
     * mOvertimeMgrMap.
     */
    LowPriorityWorker mProtoLPWorker = LowPriorityWorker.getInstance();
    // Timeout runnables keyed by request uri (72089603: join, 72089611: apply roler)
    Map<Integer, Runnable> mOvertimeMgrMap = new ConcurrentHashMap<Integer, Runnable>();
    /**
     * Ping counter. sendPing, stopPing and onVLPong reset it to 0, and the public getter and
     * setter let other classes read and bump it.
     */
    private volatile int mPingTimes = 0;
    /**
     * Next sequence number that wrapByPVLBro2Others hands out. It grows by one for each wrapped
     * broadcast.
     */
    private int mSeqId = 0;
    /**
     * Wrapped broadcasts keyed by sequence number. Each stays here until onBro2OtherRes reports
     * result 0 for its sequence, or until leaveMeeting empties the map.
     */
    private ConcurrentHashMap<Integer, PVLBro2Others> mBro2OtherMap = new ConcurrentHashMap<Integer, PVLBro2Others>();
    private AudioCallback mAudioCB = new AudioCallback();
    MeetingSDK mMeetingSDK;
    /**
     * When this is 1, the media listener drops incoming video packets instead of passing them to
     * VideoSDK.
     */
    int mUIStatus;
    /**
     * Created on the first sendPing and reused after that, so removeCallbacks in stopPing always
     * targets the same runnable that was posted.
     */
    private PingTask mPingTask;
    /**
     * Receives session, media and detection callbacks from the MNetSDK created in initOtherSDK.
     */
    private MNetSDK.IMNetListener mMNetSDKCallBack = new MNetSDK.IMNetListener() {
        @Override
        public void onMNetConnected() {
        }

        @Override
        public void onMNetDisConnected() {
        }

        @Override
        public void onJoinSession(int resCode, int sid, byte mediaType) {
            MeetingLog.log("onJoinSession res: " + resCode + ", sid: " + sid + ", devicetype: " + mediaType);
            mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089603));

            if (resCode == 0) {
                synchronized (this) {
                    mAudioSDK.startPlay();
                    // Adds the own uid with role 0 only when it is absent, so a role already
                    // granted by the server is not overwritten.
                    if (!mMemberRoles.containsKey(LoginSession.getInstance().getUid())) {
                        mMemberRoles.put(LoginSession.getInstance().getUid(), (short) 0);
                    }
                    mMembers.add(LoginSession.getInstance().getUid());
                }
            }
            // Runs for success and failure alike: status becomes 7 or 6, and the listeners then
            // receive onJoinMeeting with this code and sid.
            notifyJoinSession(resCode, sid);
        }

        @Override
        public void onLeaveSession(int cause) {
            // Audio playback stops when the media session ends, but recording is left as it is.
            synchronized (this) {
                mAudioSDK.stopPlay();
            }
        }

        @Override
        public void onAudioData(long senderUid, long senderStamp, int audioSeq, byte[] data, int len) {
            synchronized (this) {
                mAudioSDK.addPacket(senderUid, senderStamp, audioSeq, data, len);
            }
        }

        @Override
        public void onVideoData(long senderUid, long senderStamp, int picType, int videoSeq, int width, int height, byte[] data, int len, int extlen, int voutInfo, byte noPicFlag) {
            // Video packets are dropped while mUIStatus is 1 or when there is no VideoSDK. Audio
            // in onAudioData has no such check.
            if (mVideoSDK != null && mUIStatus != 1) {
                mVideoSDK.addPacket(senderUid, senderStamp, picType,
                        videoSeq, width, height, data, len, extlen, voutInfo, noPicFlag);
            }
        }

        @Override
        public void onMediaFlowStat(long audioRev, long videoRev) {

        }

        @Override
        public void onMPDetectClient(int vlid, long uid, byte devicetype) {
            if (mMNetSDK != null) {
                mMNetSDK.sendMPDetectClientRes(Current.getInstance().getSid(), LoginSession.getInstance().getUid(), (byte) 1);
            }
        }
    };

    /**
     * Order matters: ProtoHandler exists before addListener, so a payload that arrives right away
     * still has a handler. The database is not opened here; that waits for init, which onLoginRes
     * calls.
     */
    public MeetingMgr(MeetingSDK meetingSDK, int netType) {
        mNet = netType;
        mMeetingSDK = meetingSDK;
        mProtoHandler = new ProtoHandler(this);
        mLoginSDK = mMeetingSDK.getLoginSdk();
        mLoginSDK.addListener(this, ProtoUriSet.URIS);
        mRoomTaskMgr = new RoomTaskMgr(this);
        initOtherSDK();
        mMeetingWorker = new MeetingWorker();
    }

    /**
     * Builds a new MNetSDK on every call, and releases any earlier AudioSDK before replacing it.
     * Noise suppression, ECM and VAD are always on. VideoSDK starts at 176x144, and the status and
     * receive-stream values go back to 0.
     */
    public void initOtherSDK() {
        mMNetSDK = new MNetSDK(mMNetSDKCallBack);
        mMNetSDK.init();
        if (mAudioSDK != null) {
            mAudioSDK.release();
        }
        mAudioSDK = new AudioSDK(mAudioCB);

        mAudioSDK.enableNS(true);
        mAudioSDK.enableECM(true);
        mAudioSDK.enableVAD(true);

        String manu = Build.MANUFACTURER;
        MeetingLog.debug("MeetingMgr.initOtherSDK, manu=" + manu);
        // Automatic gain control is turned on only when the manufacturer string contains one of
        // the listed names, matched as written (the first in two spellings). Every other device
        // gets it turned off.
        if (manu.contains("Xiaomi") || manu.contains("xiaomi") || manu.contains("LGE")) {
            mAudioSDK.enableAGC(true);
        } else {
            mAudioSDK.enableAGC(false);
        }
        mVideoSDK = new VideoSDK(176, 144);
        mMeetingStatus = 0;
        mRecvStreamStatus = 0;
    }

    /**
     * A repeated call with the same non-zero uid and app id returns at once. A different identity
     * first releases the old database and worker. Example: init(5, 1) twice does the setup once,
     * and a later init(6, 1) releases and then reopens for uid 6. The fields are set before the
     * try block, so after a failed database setup a retry with the same values is skipped.
     */
    public void init(long uid, short appId) {
        if (uid != 0 && uid == mMyUid && appId == mAppid)
            return;
        if (mMyUid != 0) {
            release();
        }
        mMyUid = uid;
        mAppid = appId;
        try {
            DBService.getInstance().setContext(mLoginSDK.getContext());
            DBService.getInstance().createDatabase(mMyUid, mAppid);
            // A fresh worker is needed because release() shuts down the previous one.
            mMeetingWorker = new MeetingWorker();
        } catch (Exception e) {
            MeetingLog.error("MeetingMgr.init, e=" + e.toString());
        }
    }

    /**
     * Set by the UI. The value 1 makes onVideoData drop incoming video.
     */
    public void setUIStatus(int status) {
        mUIStatus = status;
    }

    /**
     * Closes the database and the current meeting worker. init calls this before switching to
     * another identity.
     */
    public void release() {
        DBService.getInstance().release();
        mMeetingWorker.release();
    }

    public void register(MeetingSDK.IMeetingListener callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregister(MeetingSDK.IMeetingListener callback) {
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Stops media on this side only. No leave request is sent, and Current and the member maps are
     * left untouched; callers that need those cleared do it themselves.
     */
    private void clear() {
        setMeetingStatus(0);
        if (mMNetSDK != null) {
            mMNetSDK.leaveSession();
        }
        if (mAudioSDK != null) {
            mAudioSDK.stopPlay();
            mAudioSDK.stopRecord();
        }
    }

    public LoginSDK getLoginSdk() {
        return mLoginSDK;
    }

    public MeetingWorker getMeetingWorker() {
        return mMeetingWorker;
    }

    public void notifyNetworkChange(int netType) {
        mNet = netType;
    }

    /**
     * Only stores the new value. Listeners are not told of the change here.
     */
    private void setMeetingStatus(int ms) {
        if (ms != mMeetingStatus) {
            mMeetingStatus = ms;
        }
    }

    public int getMeetingStatus() {
        return mMeetingStatus;
    }

    public byte getRecvStreamStatus() {

        return mRecvStreamStatus;
    }

    /**
     * Wraps a marshalled request in a PushMessage with the session port as app id, the given uri
     * as message type and the own uid as message id. Every request in this class uses uri 1099 and
     * tells requests apart by the inner proto.
     */
    public void sendTransUp(short proto_uri, byte[] data) {
        PushMessage tx = new PushMessage();
        tx.setAppId(LoginSession.getInstance().getPort());
        tx.msgType = proto_uri;
        tx.msgId = LoginSession.getInstance().getUid();
        tx.payload = data;
        mLoginSDK.sendProto(tx.marshall());
    }

    /**
     * Returns the live map, not a copy, so callers see later changes. After a successful join it
     * is the very map the server response passed in.
     */
    public Map<Long, Short> getMemberRoles() {
        return mMemberRoles;
    }

    public Set<Long> getMembers() {
        return mMembers;
    }

    /**
     * Each of these table reads returns null when DBService has no table, as happens before init
     * has opened the database.
     */
    public List<HistoryItem> getRoomHistoryList() {
        return (DBService.getInstance().getHistoryTable() != null) ? DBService.getInstance().getHistoryTable().getHistory() : null;
    }

    public List<RoomMineInfo> getMyRooms() {
        return (DBService.getInstance().getMineRoomsTable() != null) ? DBService.getInstance().getMineRoomsTable().getMineRooms() : null;
    }

    public List<RoomCollectionInfo> getRoomCollection() {
        return (DBService.getInstance().getCollectionTable() != null) ? DBService.getInstance().getCollectionTable().getCollection() : null;
    }

    public List<RoomRecommendInfo> getRecommendRooms() {
        return (DBService.getInstance().getRecommendTable() != null) ? DBService.getInstance().getRecommendTable().getRecommendRooms() : null;
    }

    public RoomInfo getRoomInfo(int vlid) {
        return (DBService.getInstance().getRoomInfoTable() != null) ? DBService.getInstance().getRoomInfoTable().getRoomInfo(vlid) : null;
    }

    /**
     * Returns false both when the room is not in the collection table and when that table is not
     * open yet.
     */
    public boolean isInCollecction(int vlid) {
        CollectionTable table = DBService.getInstance().getCollectionTable();
        return (table != null) ? (table.getRoomCollectionInfo(vlid) != null) : false;
    }

    /**
     * Sends the join request and sets status 1, which is the only status at which onJoinMeeting
     * accepts the response. The vlid and password are stored in Current so that onLoginRes and
     * onVLPingTimeOut can rejoin with them later.
     */
    public void joinMeeting(int vlid, String mpassword) {
        // Cancels a timeout still pending from an earlier attempt, so a rejoin restarts the 20 s
        // count from zero.
        mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089603));
        setMeetingStatus(1);

        PVLJoin pvl = new PVLJoin();
        pvl.vlid = vlid;
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.password = mpassword;
        pvl.deviceType = 1;
        pvl.cid = LoginSession.getInstance().getCorpId();
        sendTransUp((short) 1099, pvl.marshall());
        Current.getInstance().setVlid(vlid);
        Current.getInstance().setPassword(mpassword);
        MeetingLog.log("MeetingMgr.joinMeeting vlid=" + vlid + ", uid=" + pvl.uid + ", cid=" + pvl.cid);

        // Records the room visit in the history table on the meeting worker, stamped with the
        // current time in milliseconds.
        HistoryItem item = new HistoryItem();
        item.vlid = vlid;
        item.lastAssessTs = System.currentTimeMillis();
        DBAddHistoryTask historyTask = new DBAddHistoryTask(item);
        mMeetingWorker.post(historyTask);
        // The timeout runnable is created once and reused, so every removeCallbacks on that key
        // reaches the instance that was posted. When it fires it leaves the meeting and reports
        // join result 1 with sid 0 through notifyJoinSession.
        if (mOvertimeMgrMap.get(72089603) == null) {
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    MeetingLog.error("MeetingMgr joinMeeting timeout");
                    leaveMeeting();
                    notifyJoinSession(1, 0);
                }
            };
            mOvertimeMgrMap.put(72089603, r);
        }
        // 20 * 1000 = 20000 ms. A session result (onJoinSession) or a failed join response cancels
        // this before it fires.
        mProtoLPWorker.postDelayed(mOvertimeMgrMap.get(72089603), 20 * 1000);
        mRecvStreamStatus = 0;
    }

    /**
     * Starts the media-network session and sets status 5. A second call while the status is 5 or 7
     * is refused, so a repeated bind or join response cannot start a second session.
     */
    private void joinSession(String mpip, String udpip, short mpport, int sid) {
        MeetingLog.log("MeetingMgr.joinSession udpip=" + udpip + ", port=" + mpport + ", sid=" + sid);
        if (mMeetingStatus == 5 ||
                mMeetingStatus == 7) {
            MeetingLog.error("joinSession already in joining or joined");
            return;
        }
        setMeetingStatus(5);
        mMNetSDK.joinSession(mpip, udpip, mpport, sid, LoginSession.getInstance().getUid(), (byte) 1);
    }

    /**
     * Sets status 9 and sends the leave request. The vlid is read from Current before
     * Current.clear runs, so the request names the room being left. Audio, the media session,
     * video, ping, pending broadcasts, cached messages and both member collections are then
     * stopped or cleared. The status stays at 9, not 0.
     */
    public void leaveMeeting() {
        MeetingLog.log("leaveMeeting");
        setMeetingStatus(9);
        PVLLeave leave = new PVLLeave();
        leave.vlid = Current.getInstance().getVlid();
        leave.uid = LoginSession.getInstance().getUid();
        leave.deviceType = 1;
        sendTransUp((short) 1099, leave.marshall());
        Current.getInstance().clear();
        if (mAudioSDK != null) {
            mAudioSDK.stopPlay();
            mAudioSDK.stopRecord();
        }
        leaveSession();
        if (mVideoSDK != null) {
            mVideoSDK.leaveMeeting();
        }
        stopPing();
        clearBro2OthersMap();
        clearMeetingMsgs();
        mMemberRoles.clear();
        mMembers.clear();
    }

    public void leaveSession() {
        mMNetSDK.leaveSession();
    }

    /**
     * Asks for a new role. When no meeting is active (status 0), or when the role is already held,
     * the request is not sent; the result arrives at once as code 1 through onApplyMeetingRoler.
     * Example: status 0, current role 0, asking for 2 gives onApplyMeetingRoler(1, vlid, 2): the
     * own role stays 0, recording stops, and listeners get (1, vlid, 2) because 2 differs from 0.
     */
    public void applyMeetingRoler(short roler2apply) {
        mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089611));
        MeetingLog.log("MeetingMgr.applyMeetingRoler, roler=" + roler2apply);
        int vlid = Current.getInstance().getVlid();

        if (mMeetingStatus == 0) {
            onApplyMeetingRoler(1, vlid, roler2apply);
        } else {
            if (roler2apply == Current.getInstance().getRole()) {
                onApplyMeetingRoler(1, vlid, roler2apply);
            } else {
                PVLApplyMeetingRoler pvl = new PVLApplyMeetingRoler();
                pvl.vlid = vlid;
                pvl.uid = LoginSession.getInstance().getUid();
                pvl.roler = roler2apply;
                pvl.deviceType = 1;
                sendTransUp((short) 1099, pvl.marshall());
                // Same reuse as the join timeout: one runnable per key. When it fires, listeners
                // get result 100 with vlid 0 and role 0.
                if (mOvertimeMgrMap.get(72089611) == null) {
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            notifyApplyMeetingRoler(100, 0, (short) 0);
                        }
                    };
                    mOvertimeMgrMap.put(72089611, r);
                }
                // Removing before posting leaves only one pending timeout when two requests come
                // close together. The 5 * 1000 = 5000 ms wait is counted from the latest request.
                mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089611));
                mProtoLPWorker.postDelayed(mOvertimeMgrMap.get(72089611), 5 * 1000);
            }
        }
    }

    private void clearBro2OthersMap() {
        mBro2OtherMap.clear();
    }

    /**
     * Returns 2 for empty text and 3 when the login state is not 4, in both cases sending nothing;
     * otherwise it returns 0. An empty fromName falls back to the session id. The timestamp is the
     * current millisecond time passed through lookupCid.
     */
    public int sendVLMessage(int vlid, String text, String fromName) {
        if (TextUtils.isEmpty(text)) {
            return 2;
        }
        if (mLoginSDK.getState() != 4) {
            return 3;
        }
        PVLTextInfo info = new PVLTextInfo();
        info.text = text;

        PVLMessageInfo msgInfo = new PVLMessageInfo();
        msgInfo.vlid = vlid;
        msgInfo.msgUuid = Utils.getUuid();
        msgInfo.fromUid = LoginSession.getInstance().getUid();
        if (TextUtils.isEmpty(fromName)) {
            msgInfo.fromName = LoginSession.getInstance().getSessionId();
        } else {
            msgInfo.fromName = fromName;
        }

        msgInfo.cts = mLoginSDK.lookupCid(System.currentTimeMillis());
        msgInfo.message = info.marshall();
        MeetingLog.log("sendVLMessage PVLMessageInfo: " + msgInfo.toString());
        // Chat text is sent as a broadcast with is_im true, unlike the behaviour notices, which
        // use false.
        sendTransUp((short) 1099, wrapByPVLBro2Others(vlid, true, msgInfo.marshall()));
        // The sent message goes into the cache right away, so getRoomMessages shows it before any
        // echo arrives. An echo with the same uuid replaces it.
        MessageInfo message = parseMessageInfo(msgInfo);
        addMsg2Cache(message.msgUuid, message);
        return 0;
    }

    /**
     * Returns null rather than an empty list when nothing is cached. The order follows the map's
     * iteration, not the time messages were sent or received.
     */
    public ArrayList<MessageInfo> getRoomMessages() {
        ArrayList<MessageInfo> msgList = null;
        if (!mMeetingMsgs.isEmpty()) {
            msgList = new ArrayList<MessageInfo>();
            for (Map.Entry<String, MessageInfo> entry : mMeetingMsgs.entrySet()) {
                MessageInfo info = entry.getValue();
                if (info != null) {
                    msgList.add(info);
                }
            }
        }
        return msgList;
    }

    public int getPingTimes() {
        return mPingTimes;
    }

    public void setPingTimes(int ping_times) {
        mPingTimes = ping_times;
    }

    /**
     * Resets the counter and replaces any pending run with an immediate post, so a rejoin or
     * rebind never leaves two ping runs queued.
     */
    private void sendPing(int vlid) {
        if (mPingTask == null) {
            mPingTask = new PingTask(this);
        }
        mPingTask.setVlidUid(vlid, LoginSession.getInstance().getUid());
        setPingTimes(0);
        HighPriorityWorker.getInstance().removeCallbacks(mPingTask);
        HighPriorityWorker.getInstance().post(mPingTask);
    }

    /**
     * Does nothing when no ping task was ever created. Otherwise it drops the pending run and
     * resets the counter; the task object is kept for reuse.
     */
    private void stopPing() {
        if (mPingTask != null) {
            MeetingLog.log("MeetingMgr.stopPing, times=" + getPingTimes());
            HighPriorityWorker.getInstance().removeCallbacks(mPingTask);
            setPingTimes(0);
        }
    }

    /**
     * The reply always uses device type 1; the deviceType argument is not put into it.
     */
    private void replyKickClient(int vlid, long uid, short deviceType) {
        PVLKickClientRes res = new PVLKickClientRes();
        res.vlid = vlid;
        res.uid = uid;
        res.deviceType = 1;
        sendTransUp((short) 1099, res.marshall());
    }

    /**
     * Broadcasts the video state under behaviour key 2, with 1 for started and 0 for stopped.
     * notifyAudioBehavior uses key 3 in the same way.
     */
    private void notifyVideoBehavior(int vlid, boolean bstart) {
        MeetingLog.log("MeetingMgr.notifyVideoBehavior, vlid=" + vlid + ", isRecording=" + bstart);
        PVLBehaviorNotify pvl =new PVLBehaviorNotify();
        pvl.vlid = vlid;
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.device_type = 1;
        pvl.behavior.put(2, bstart?1:0);
        sendTransUp((short) 1099, wrapByPVLBro2Others(vlid, false, pvl.marshall()));
    }

    private void notifyAudioBehavior(int vlid, boolean bstart) {
        PVLBehaviorNotify pvl =new PVLBehaviorNotify();
        pvl.vlid = vlid;
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.device_type = 1;
        pvl.behavior.put(3, bstart?1:0);
        sendTransUp((short) 1099, wrapByPVLBro2Others(vlid, false, pvl.marshall()));
    }

    /**
     * Stamps the payload with the next sequence number and the own uid, and stores the wrapper
     * under that sequence until onBro2OtherRes confirms it. Example: with mSeqId at 4, the wrapper
     * carries seq 4, is stored under key 4, and the next call uses 5.
     */
    private byte[] wrapByPVLBro2Others(int vlid, boolean isIM, byte[] data) {
        PVLBro2Others bro2Others = new PVLBro2Others();
        bro2Others.vlid = vlid;
        bro2Others.seq = mSeqId;
        bro2Others.opt_uid = LoginSession.getInstance().getUid();
        bro2Others.is_im = isIM;
        bro2Others.data = data;
        mBro2OtherMap.put(mSeqId, bro2Others);
        mSeqId++;
        if (mSeqId > Integer.MAX_VALUE) {
            mSeqId = 0;
        }
        return bro2Others.marshall();
    }

    /**
     * The ext string is Base64-encoded with NO_WRAP (no line breaks) from its bytes in the default
     * charset before it is passed on, whereas updateRoom passes ext unchanged. A null ext throws
     * NullPointerException.
     */
    public void createRoom(String roomName, String desc, int allowView, int needApply, int mediaType, String ext) {
        String exts = new String(Base64.encode(ext.getBytes(), Base64.NO_WRAP));
        mRoomTaskMgr.createRoom(roomName, desc, allowView, needApply, mediaType, exts);
    }

    public void queryMyRoom() {
        mRoomTaskMgr.queryMyRoom();
    }

    public void queryRoom(int lastVlid, int num) {
        mRoomTaskMgr.queryRoom(lastVlid, num);
    }

    public void queryRoomInfo(List<Integer> vlids) {
        mRoomTaskMgr.queryRoomInfo(vlids);
    }

    public void searchRoom(final String text) {
        mRoomTaskMgr.searchRoom(text);
    }

    public void updateRoom(int vlid, String name, String desc, int allowView, int needApply, int mediaType, String ext) {
        mRoomTaskMgr.updateRoom(vlid, name, desc, allowView, needApply, mediaType, ext);
    }

    public void updateLogo(int vlid,String logUrl) {
        mRoomTaskMgr.updateLogo(vlid,logUrl);
    }

    public void addColletion(int vlid) {
        mRoomTaskMgr.addColletion(vlid);
    }

    public void removeCollection(int vlid) {
        mRoomTaskMgr.removeCollection(vlid);
    }

    public void queryCollection() {
        mRoomTaskMgr.queryCollection();
    }

    public void queryRecommendation(int type, int count) {
        mRoomTaskMgr.queryRecommendation(type, count);
    }

    /**
     * Ignores any response that arrives while the status is not 1. Example: after the 20 s timeout
     * has called leaveMeeting (status 9), a late response is only logged. Before branching, the
     * password is saved, Current and the member collections are cleared, and the password is then
     * restored on success.
     */
    public void onJoinMeeting(int resCode, int vlid, int sid, int mpip, int udpip, short mpport, Map<Long, Short> memberRoles, String mPassword) {
        if (mMeetingStatus != 1) {
            MeetingLog.error("MeetingMgr.onJoinMeeting, meetingStatus error, resCode=" +
                    resCode + ", meetingStatus=" + mMeetingStatus + ", vlid=" + vlid);
            return;
        }
        MeetingLog.log("MeetingMgr.onJoinMeeting, resCode=" +
                resCode + ", vlid=" + vlid + ", sid=" + sid);

        // The server sends addresses as ints, and Utils.intToIp turns them into strings for
        // MNetSDK.
        String mMpIp = Utils.intToIp(mpip);
        String mMpUdpIp = Utils.intToIp(udpip);
        String password = Current.getInstance().getPassword();
        Current.getInstance().clear();
        mMemberRoles.clear();
        mMembers.clear();
        if (resCode == 0) {
            Current.getInstance().setVlid(vlid);
            Current.getInstance().setSid(sid);
            Current.getInstance().setTcpIP(mMpIp);
            Current.getInstance().setUdpIP(mMpUdpIp);
            Current.getInstance().setPort(mpport);
            // The value passed in as mPassword is stored as the meeting key, while the password
            // the user typed is put back from the copy saved before Current.clear.
            Current.getInstance().setMeetingKey(mPassword);
            Current.getInstance().setPassword(password);

            // A non-empty server map becomes mMemberRoles itself and its keys fill mMembers. An
            // empty or null map leaves both collections empty.
            if (memberRoles != null && memberRoles.size() > 0) {
                mMemberRoles = memberRoles;
                List<Long> deltaAdds = new ArrayList<Long>();
                for (Map.Entry<Long, Short> entry : memberRoles.entrySet()) {
                    mMembers.add(entry.getKey());
                    deltaAdds.add(entry.getKey());
                }
            }

            // Status 3 lasts only until joinSession sets 5. The join timeout stays armed until
            // MNetSDK reports the session result.
            setMeetingStatus(3);
            sendPing(vlid);
            MeetingLog.log("MeetingMgr.onJoinMeeting  11: vlid = " + vlid + ";mp_tcpip = " + mpip + ";port = " + mpport);
            // Without a positive vlid, a UDP address and a port, no session is started. The status
            // then stays at 3 and the 20 s timeout is left to end the attempt.
            if (vlid > 0 && udpip != 0 && mpport != 0) {
                joinSession(mMpIp, mMpUdpIp, mpport, sid);
            }

        } else if (resCode == 7) {
            // This branch goes to status 0 through clear without calling leaveMeeting, so no leave
            // request is sent and Current keeps its cleared state.
            setMeetingStatus(11);
            clear();
            notifyJoinMeeting(resCode, -1);
            mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089603));
        } else if (resCode == 10) {
            // Not a lasting value: leaveMeeting then sets 9 and clear sets 0, so every failure
            // branch ends at status 0. Every failure branch posts a join result, with sid -1.
            setMeetingStatus(13);
            leaveMeeting();
            clear();
            notifyJoinMeeting(resCode, -1);
            mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089603));
        } else {
            // The remaining failure codes set 2, then leaveMeeting sets 9 and clear sets 0.
            // Listeners get the code with sid -1, and the pending timeout is cancelled.
            setMeetingStatus(2);
            leaveMeeting();
            clear();
            notifyJoinMeeting(resCode, -1);
            mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089603));
        }
    }

    /**
     * closeVideo, resumeVideo, closeMedia and resumeMedia send the same request and differ only in
     * recv: 2 to close video, 3 to close media, 0 to resume either. Each returns -1 without
     * sending when no uid is logged in, and otherwise 0. The server's answer comes back through
     * onPVLSetRecvStreamRes.
     */
    public int closeVideo(int vlid) {
        if (LoginSession.getInstance().getUid() == 0) {
            MeetingLog.error("MeetingMgr.closeMedia, uid == 0");
            return -1;
        }
        PVLSetRecvStream pvl = new PVLSetRecvStream();
        pvl.setAppId(LoginSession.getInstance().getPort());
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.vlid = vlid;
        pvl.deviceType = 1;
        pvl.recv = 2;

        MeetingLog.log("MeetingMgr.closeMedia, proto=" + pvl.toString());
        sendTransUp((short) 1099, pvl.marshall());
        return 0;
    }

    public int resumeVideo(int vlid) {
        if (LoginSession.getInstance().getUid() == 0) {
            MeetingLog.error("MeetingMgr.resumeMedia, uid == 0");
            return -1;
        }
        PVLSetRecvStream pvl = new PVLSetRecvStream();
        pvl.setAppId(LoginSession.getInstance().getPort());
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.vlid = vlid;
        pvl.deviceType = 1;
        pvl.recv = 0;
        MeetingLog.log("MeetingMgr.resumeMedia, proto=" + pvl.toString());
        sendTransUp((short) 1099, pvl.marshall());
        return 0;
    }

    public int closeMedia(int vlid) {
        if (LoginSession.getInstance().getUid() == 0) {
            MeetingLog.error("MeetingMgr.closeMedia, uid == 0");
            return -1;
        }
        PVLSetRecvStream pvl = new PVLSetRecvStream();
        pvl.setAppId(LoginSession.getInstance().getPort());
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.vlid = vlid;
        pvl.deviceType = 1;
        pvl.recv = 3;

        MeetingLog.log("MeetingMgr.closeMedia, proto=" + pvl.toString());
        sendTransUp((short) 1099, pvl.marshall());
        return 0;
    }

    public int resumeMedia(int vlid) {
        if (LoginSession.getInstance().getUid() == 0) {
            MeetingLog.error("MeetingMgr.resumeMedia, uid == 0");
            return -1;
        }
        PVLSetRecvStream pvl = new PVLSetRecvStream();
        pvl.setAppId(LoginSession.getInstance().getPort());
        pvl.uid = LoginSession.getInstance().getUid();
        pvl.vlid = vlid;
        pvl.deviceType = 1;
        pvl.recv = 0;
        MeetingLog.log("MeetingMgr.resumeMedia, proto=" + pvl.toString());
        sendTransUp((short) 1099, pvl.marshall());
        return 0;
    }

    /**
     * Rebinds the media addresses for a room outside the join response. It is skipped only when
     * that vlid is already current and the status is 7. Unlike onJoinMeeting it does not require
     * status 1 and does not touch the members or the status before joinSession.
     */
    public void onBindMedia(int vlid, int sid, int mpip, int udpip, short mpport) {
        if (Current.getInstance().getVlid() == vlid && mMeetingStatus == 7) {
            MeetingLog.log("notifyBindMedia alread in. vlid: " + vlid);
            return;
        }
        String mMpip = Utils.intToIp(mpip);
        String mUdpip = Utils.intToIp(udpip);
        Current.getInstance().setVlid(vlid);
        Current.getInstance().setSid(sid);
        Current.getInstance().setTcpIP(mMpip);
        Current.getInstance().setUdpIP(mUdpip);
        Current.getInstance().setPort(mpport);

        MeetingLog.log("onBindMedia : vlid = " + vlid + ";tcpIp = " + mMpip);
        sendPing(vlid);
        if (vlid > 0 && udpip != 0 && mpport != 0) {
            joinSession(mMpip, mUdpip, mpport, sid);
        }
    }

    /**
     * Listeners learn of a join through here. On success, onJoinMeeting carries the media
     * session's code and sid, not the server's join response. On timeout, leaveMeeting sets 9 and
     * this call then sets 6.
     */
    public void notifyJoinSession(int resCode, int sid) {
        if (0 == resCode) {
            setMeetingStatus(7);
            if (mAudioSDK != null) {
                mAudioSDK.startPlay();
            }
        } else {
            setMeetingStatus(6);
        }

        notifyJoinMeeting(resCode, sid);

    }

    /**
     * Handles the server's leave notice: media stops and Current is cleared before listeners are
     * told. The member maps are not cleared here.
     */
    public void onLeaveMeeting(int resCode, int vlid, long opt_uid) {
        clear();
        Current.getInstance().clear();
        notifyLeaveMeeting(resCode, vlid, opt_uid);
    }

    /**
     * On success the own role is stored in Current and in the map, and recording stops unless the
     * new role is 1, 2 or 3. On failure, only a user whose role is still 0 has role 0 stored again
     * and recording stopped. Listeners hear the result only when the role differs from the
     * previous one. Example: holding role 1 and being granted 1 again cancels the timeout but
     * notifies no one.
     */
    public void onApplyMeetingRoler(int resCode, int vlid, short roler) {
        if (vlid != Current.getInstance().getVlid()) {
            MeetingLog.error("notifyApplyMeetingRoler invalid vlid. vlid: %d, current vild: %d" + vlid + "/" + Current.getInstance().getVlid());
        }
        MeetingLog.debug("MeetingMgr.onApplyMeetingRoler, roler=" + roler);
        short cur_role = Current.getInstance().getRole();

        if (resCode == 0) {
            Current.getInstance().setRole(roler);
            mMemberRoles.put(LoginSession.getInstance().getUid(), roler);
            if (roler != 1 &&
                    roler != 2 &&
                    roler != 3 && mAudioSDK != null) {
                mAudioSDK.stopRecord();
            }
        } else if (cur_role == 0) {
            mMemberRoles.put(LoginSession.getInstance().getUid(), (short) 0);
            if (mAudioSDK != null) {
                mAudioSDK.stopRecord();
            }
        }
        mProtoLPWorker.removeCallbacks(mOvertimeMgrMap.get(72089611));
        if (roler != cur_role) {
            notifyApplyMeetingRoler(resCode, vlid, roler);
        }
    }

    /**
     * Every added uid gets role 0 through put, which replaces any role it already had. Removed
     * uids leave both collections. The same lists are handed to listeners unchanged, nulls
     * included.
     */
    public void onMemberDelta(int vlid, List<Long> adds, List<Long> dels) {
        if (adds != null) {
            mMembers.addAll(adds);
            if (!adds.isEmpty()) {
                for (int i = 0; i < adds.size(); i++) {
                    long uid = adds.get(i);
                    mMemberRoles.put(uid, (short) 0);
                }
            }
        }
        if (dels != null) {
            mMembers.removeAll(dels);
            if (!dels.isEmpty()) {
                List<Short> newRoles = new ArrayList<Short>();
                for (int i = 0; i < dels.size(); i++) {
                    long uid = dels.get(i);
                    if (mMemberRoles.containsKey(uid))
                        mMemberRoles.remove(uid);
                }
            }
        }
        notifyMemberDelta(vlid, adds, dels);
    }

    /**
     * Merges the changed roles into the member map, leaving other members untouched, and forwards
     * the same map to listeners.
     */
    public void onMeetingRolerChange(int vlid, Map<Long, Short> rolers) {
        for (Map.Entry<Long, Short> entry : rolers.entrySet()) {
            mMemberRoles.put(entry.getKey(), entry.getValue());
        }
        notifyMeetingRolerChange(vlid, rolers);
    }

    public void onSyncVLStyleChange(int vlid, int vlStyle, long optUid) {
        notifySyncVLStyleChange(vlid, vlStyle, optUid);
    }

    /**
     * A null or empty batch is ignored entirely and no listener is called. Otherwise each message
     * is cached by uuid before the whole batch is forwarded.
     */
    public void onIMCacheBatch(List<MessageInfo> histories) {
        if (histories != null && !histories.isEmpty()) {
            for (int i = 0; i < histories.size(); i++) {
                MessageInfo m = histories.get(i);
                addMsg2Cache(m.msgUuid, m);
            }
            notifyIMCacheBatch(histories);
        }
    }

    public void onMessageInfo(MessageInfo m) {
        addMsg2Cache(m.msgUuid, m);
        notifyMessageInfo(m);
    }

    /**
     * Only a result of 0 removes the stored broadcast. A failure leaves it in mBro2OtherMap until
     * leaveMeeting clears the map.
     */
    public void onBro2OtherRes(int res, int vlid, int seq) {
        if (res == 0 && mBro2OtherMap.containsKey(seq)) {
            mBro2OtherMap.remove(seq);
        }
    }

    /**
     * The meeting is left and the kick answered when the vlid is 0, when it matches the current
     * room, or when the device type is not 1. Any other kick is only logged. The status is set to
     * 0 after leaveMeeting has set 9.
     */
    public void onKickClient(int vlid, long uid, short deviceType) {
        MeetingLog.log("MeetingMgr.onKickClient, uid=" + uid + ", vlid=" + vlid + ", devicetype=" + deviceType);
        if (vlid == 0 || vlid == Current.getInstance().getVlid() || deviceType != 1) {
            leaveMeeting();
            setMeetingStatus(0);
            replyKickClient(vlid, uid, deviceType);
            notifyKickClient(vlid, uid, deviceType);
        } else {
            MeetingLog.log("MeetingMgr.onKickClient, do nothing, uid=" + uid + ", vlid=" + vlid + ", devicetype=" + deviceType);
        }
    }

    /**
     * Clears buffered video only on success with bit 2 set. Example: a value of 3 gives 3 & 2 = 2,
     * so play buffers are cleared for every other member with role 1 or 2 and the video-loss check
     * is reset; a value of 1 clears nothing. Listeners are told in every case.
     */
    public void onPVLSetRecvStreamRes(long uid, int vlid, int rescode, byte val) {
        mRecvStreamStatus = val;
        if (rescode == 0 && (mRecvStreamStatus & 2) != 0) {
            MeetingLog.debug("MeetingMgr.onPVLSetRecvStreamRes, mRecvStreamStatus=" + mRecvStreamStatus);
            short role = 0;
            for (Map.Entry<Long, Short> entry : mMemberRoles.entrySet()) {
                long videoUid = entry.getKey();
                role = entry.getValue();
                if (videoUid != LoginSession.getInstance().getUid() && (role == 2 || role == 1)) {
                    mVideoSDK.clearPlayBuffer(videoUid);
                }
            }
            mMNetSDK.resetVideoLostCheck();
        }
        notifyPVLSetRecvStreamRes(uid, vlid, rescode, val);
    }

    public void onBehaviorNotify(int vlid, long optUid, byte device, HashMap<Integer, Integer> maps) {
        notifyBehaviorNotify(vlid, optUid, device, maps);
    }

    public void onVLPong() {
        setPingTimes(0);
    }

    /**
     * Stops pinging and then rejoins the current room with the stored password. With no current
     * room it leaves instead.
     */
    public void onVLPingTimeOut() {
        MeetingLog.error("MeetingMgr.onVLPingTimeOut, mMeetingStatus=" + mMeetingStatus + ", vlid=" + Current.getInstance().getVlid());
        stopPing();
        if (Current.getInstance().getVlid() != 0) {
            joinMeeting(Current.getInstance().getVlid(), Current.getInstance().getPassword());
        } else {
            leaveMeeting();
        }
    }

    /**
     * Passes an encoded frame and its size to MNetSDK. The record callback in startRecordVideo
     * supplies the first argument as a stamp converted by lookupCid.
     */
    final void sendVideo(long senderUid, int picType, int width, int height, byte[] buf, int size) {
        mMNetSDK.sendVideo(senderUid, picType, width, height, buf, size);
    }

    public void startPlayVideo(long uid, SurfaceView surfaceView) {
        if (mVideoSDK != null) {
            mVideoSDK.startPlay(uid, surfaceView);
        }
    }

    public void stopPlayVideo(long uid) {
        if (mVideoSDK != null) {
            mVideoSDK.stopPlay(uid);
        }
    }

    /**
     * Starts recording with a callback that converts each frame's stamp through lookupCid and
     * sends it as voice; recorder errors go to MeetingSDK's audio error listener. The audio
     * behaviour notice tells others that talking started, using the current vlid.
     */
    public synchronized void startTalk(boolean isCleanTrans) {
        if (mAudioSDK == null) {
            ProtoLog.error("SDKManager.startTalk, mAudioSDK==null.");
            return;
        }
        mAudioSDK.startRecord(new AudioSDK.IRecordListener() {
            @Override
            public void onError() {
                if (null != mMeetingSDK.getAudioErrorListener()) {
                    mMeetingSDK.getAudioErrorListener().onError();
                }
            }

            @Override
            public void onRecordFrame(long stamp, byte[] buf, int seq, int size) {
                if (mMNetSDK != null) {
                    stamp = mLoginSDK.lookupCid(stamp);
                    mMNetSDK.sendVoice(stamp, buf, size);
                }
            }
        });

        if (isCleanTrans) {
            mSetRecordingAudio = true;
        }
        notifyAudioBehavior(Current.getInstance().getVlid(), true);
    }

    /**
     * Stops recording and announces it. Only isCleanTrans true clears the talk wish; onCallStatus
     * passes false so that talking can resume later.
     */
    public synchronized void stopTalk(boolean isCleanTrans) {
        ProtoLog.info("SDKManager.stopTalk.");
        if (mAudioSDK == null) {
            ProtoLog.error("SDKManager.stopTalk, mAudioSDK==null.");
            return;
        }
        mAudioSDK.stopRecord();
        if (isCleanTrans) {
            mSetRecordingAudio = false;
        }
        notifyAudioBehavior(Current.getInstance().getVlid(), false);
    }

    /**
     * Reports the stored talk wish, which can stay true while the recorder is paused by
     * onCallStatus.
     */
    public boolean isTalking() {
        return mSetRecordingAudio;
    }

    /**
     * Each captured frame is stamped through lookupCid and sent at the recorder's current width
     * and height. Preview size goes to the video error listener only when that listener also
     * implements VideoPreviewListener.
     */
    public void startRecordVideo(int videoSize, TextureView textureView) {
        mVideoSDK.startRecord(videoSize, textureView, new VideoSDK.IVideoRecordListener() {

            @Override
            public void onVideoPreviewSize(int width, int height) {
                // The screen that asked for the preview sizes its view from the frame size.
                if (mMeetingSDK.getVideoErrorListener() instanceof VideoPreviewListener) {
                    ((VideoPreviewListener) mMeetingSDK.getVideoErrorListener()).onRecordVideo(width, height);
                }
            }

            @Override
            public void onVideoRecordFrame(long stamp, byte[] buf, int faceBack, int len, int picType) {
                stamp = mLoginSDK.lookupCid(stamp);
                int width = mVideoSDK.getRecorderWidth();
                int height = mVideoSDK.getRecorderHeight();
                sendVideo(stamp, picType, width, height, buf, len);
            }

            @Override
            public void onVideoError() {
                if (null != mMeetingSDK.getVideoErrorListener()) {
                    mMeetingSDK.getVideoErrorListener().onError();
                }
            }

            @Override
            public String getVideoFileName() {
                return null;
            }

        });
        notifyVideoBehavior(Current.getInstance().getVlid(), true);
    }

    /**
     * Stops capture and announces it to others under behaviour key 2 with value 0.
     */
    public void stopRecordVideo() {
        mVideoSDK.stopRecord();
        notifyVideoBehavior(Current.getInstance().getVlid(), false);
    }

    public boolean isRecordingVideo() {
        return mVideoSDK.isRecording();
    }

    /**
     * These playback helpers call AudioSDK directly, without the null check used in startTalk and
     * stopTalk.
     */
    public boolean startPlay() {
        return mAudioSDK.startPlay();
    }

    public void stopPlay() {
        mAudioSDK.stopPlay();
    }

    public boolean isAudioPlaying() {
        return mAudioSDK.isPlaying();
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * Only ping and the media network are told of the disconnect. The meeting is not left, so
     * Current keeps the vlid that onLoginRes uses to rejoin.
     */
    @Override
    public void onDisconnected() {
        stopPing();
        if (mMNetSDK != null) {
            mMNetSDK.notifyLoginDisconnected();
        }
    }

    @Override
    public void onLoginRes(int resCode, long uid, int appId, String token, String name) {
        if (resCode == 0) {
            init(uid, mLoginSDK.getPort());
            if(Current.getInstance().getVlid()!=0)
            {
                joinMeeting(Current.getInstance().getVlid(), Current.getInstance().getPassword());
            }
        } else {
            stopPing();
            if (mMNetSDK != null) {
                mMNetSDK.notifyLoginDisconnected();
            }
        }
    }

    @Override
    public void onKickoff(long uid, int cid) {

    }

    @Override
    public void onLogoff(boolean kickOff) {
        if (Current.getInstance().getVlid() != 0) {
            leaveMeeting();
        }
    }

    @Override
    public void onProto(int uri, byte[] payload) {
        if (mProtoHandler != null) {
            mProtoHandler.onProto(uri, payload);
        }
    }

    @Override
    public void onBoundCorp(long uid, int boundCid, String boundCorpName) {

    }

    @Override
    public void onUnboundCorp(long uid, int unboundCid, String unboundCorpName) {

    }

    @Override
    public void onCidChange(long uid, int preCid, int newCid) {

    }

    /**
     * put replaces any message under the same uuid. Because ConcurrentHashMap rejects nulls, a
     * null uuid or message throws NullPointerException.
     */
    private void addMsg2Cache(String uuid, MessageInfo info) {
        mMeetingMsgs.put(uuid, info);
    }

    private void clearMeetingMsgs() {
        mMeetingMsgs.clear();
    }

    /**
     * Copies the header fields as they are. Only the uri checked here is decoded, as PVLTextInfo
     * into a TextMessageInfo; any other type is logged and its message is left unassigned.
     */
    private MessageInfo parseMessageInfo(PVLMessageInfo data) {
        MessageInfo msgInfo = new MessageInfo();
        msgInfo.vlid = data.vlid;
        msgInfo.msgUuid = data.msgUuid;
        msgInfo.fromUid = data.fromUid;
        msgInfo.fromName = data.fromName;
        msgInfo.cts = data.cts;
        int uri = Utils.getUri(data.message);
        if (uri == 72090601) {
            PVLTextInfo info = new PVLTextInfo();
            info.unmarshall(data.message);
            TextMessageInfo textInfo = new TextMessageInfo();
            textInfo.text = info.text;
            msgInfo.message = textInfo;
        } else {
            MeetingLog.error("MeetingMgr.parseMessageInfo unknown message type uri: %d" + uri);
        }
        return msgInfo;
    }

    /**
     * Each notify* method follows this pattern: the arguments are captured as finals and a
     * runnable is posted to mMeetingWorker, so listeners run on that worker rather than on the
     * network or caller thread.
     */
    public void notifyJoinMeeting(final int res, final int sid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onJoinMeeting(res, sid);
                }
            }
        });
    }

    public void notifyLeaveMeeting(final int res, final int vlid, final long opt_uid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onLeaveMeeting(res, vlid, opt_uid);
                }
            }
        });
    }

    public void notifyApplyMeetingRoler(final int res, final int vlid, final short roler) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onApplyMeetingRoler(res, vlid, roler);
                }
            }
        });
    }

    public void notifyMemberDelta(final int vlid, final List<Long> adds, final List<Long> dels) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onMemberDelta(vlid, adds, dels);
                }
            }
        });
    }

    public void notifyMeetingRolerChange(final int vlid, final Map<Long, Short> rolers) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onMeetingRolerChange(vlid, rolers);
                }
            }
        });
    }

    public void notifySyncVLStyleChange(final int vlid, final int vlStyle, final long optUid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onSyncVLStyleChange(vlid, vlStyle, optUid);
                }
            }
        });
    }

    public void notifyIMCacheBatch(final List<MessageInfo> histories) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onIMCacheBatch(histories);
                }
            }
        });

    }

    public void notifyMessageInfo(final MessageInfo info) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onMessageInfo(info);
                }
            }
        });
    }

    /**
     * Posts a status change to listeners. No method in this class calls it when mMeetingStatus
     * changes.
     */
    public void notifyMeetingStatusChange(final int vlid, final int status) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onMeetingStatusChange(vlid, status);
                }
            }
        });
    }

    public void notifyKickClient(final int vlid, final long uid, final short devicetype) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onKickClient(vlid, uid, devicetype);
                }
            }
        });
    }

    public void notifyPVLSetRecvStreamRes(final long uid, final int vlid, final int status, final byte val) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onPVLSetRecvStreamRes(uid, vlid, status, val);
                }
            }
        });
    }

    public void notifyBehaviorNotify(final int vlid, final long optUid, final byte deviceType, final HashMap<Integer, Integer> behavior) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onBehaviorNotify(vlid, optUid, deviceType, behavior);
                }
            }
        });
    }

    public void notifyCreateRoom(final int res, final int vlid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onCreateRoom(res, vlid);
                }
            }
        });
    }

    public void notifyQueryRoom(final int res, final List<RoomInfo> infos, final int lastVlid) {

    }

    public void notifyQueryMyRoom(final int res, final List<RoomInfo> infos) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onQueryMyRoom(res, infos);
                }
            }
        });
    }

    public void notifySearchRoom(final int res, final String searchText, final List<RoomInfo> infos) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onSearchRoom(res, searchText, infos);
                }
            }
        });
    }

    /**
     * Forwards the room-info result as onQueryRoomInfoRes, with the queried vlids and the rooms
     * that came back.
     */
    public void notifyQueryRoomInfo(final int res, final List<Integer> vlids, final List<RoomInfo> info_json) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onQueryRoomInfoRes(res, vlids, info_json);
                }
            }
        });
    }

    public void notifyUpdateRoom(final int res) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onUpdateRoom(res);
                }
            }
        });
    }

    public void notifyUpdateLogo(final int res, final int vlid, final String logUrl, final String logUrlSmall, final long ts) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onUpdateLogo(res, vlid, logUrl, logUrlSmall, ts);
                }
            }
        });
    }

    public void notifyAddCollection(final int res, final int vlid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onAddCollectionRes(res, vlid);
                }
            }
        });
    }

    public void notifyRemoveCollection(final int res, final int vlid) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onRemoveCollectionRes(res, vlid);
                }
            }
        });
    }

    /**
     * Reports the collection query through onQueryCollectionRes with the vlids that were returned.
     */
    public void notifyQueryFovarite(final int res, final List<Integer> vlids) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onQueryCollectionRes(res, vlids);
                }
            }
        });
    }

    public void notifyQueryRecommendation(final int res, final List<RoomInfo> recommends, final int assess) {
        mMeetingWorker.post(new Runnable() {
            @Override
            public void run() {
                for (MeetingSDK.IMeetingListener listener : mCallbacks) {
                    listener.onQueryRecommendationRes(res, recommends, assess);
                }
            }
        });
    }

    /**
     * Acts only while Current holds a room. Status 1 restarts playback, and restarts talking if
     * the wish flag is set. Statuses 2 and 3 stop both, passing false so the flag stays set.
     * Example: while talking, status 2 stops the recorder with the flag still true, and a later
     * status 1 starts recording again.
     */
    public void onCallStatus(byte status) {
        MeetingLog.log("onCallStatus : status = " + status);

        if (Current.getInstance().getVlid() != 0) {
            switch (status) {
                case 1:
                    startPlay();
                    if (mSetRecordingAudio) {
                        startTalk(false);
                    }
                    break;
                case 2:
                case 3:
                    stopPlay();
                    stopTalk(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For each of the five tables that is open, calls both clear() and clearAllDBData(). Tables
     * that are not open, as before init, are skipped.
     */
    public void clearAllDBData() {
        CollectionTable collectionTable = DBService.getInstance().getCollectionTable();
        if (collectionTable != null) {
            collectionTable.clear();
            collectionTable.clearAllDBData();
        }

        HistoryTable historyTable = DBService.getInstance().getHistoryTable();
        if (historyTable != null) {
            historyTable.clear();
            historyTable.clearAllDBData();
        }

        MineRoomsTable mineRoomsTable = DBService.getInstance().getMineRoomsTable();
        if (mineRoomsTable != null) {
            mineRoomsTable.clear();
            mineRoomsTable.clearAllDBData();
        }

        RecommendTable recommendTable = DBService.getInstance().getRecommendTable();
        if (recommendTable != null) {
            recommendTable.clear();
            recommendTable.clearAllDBData();
        }

        RoomInfoTable roomInfoTable = DBService.getInstance().getRoomInfoTable();
        if (roomInfoTable != null) {
            roomInfoTable.clear();
            roomInfoTable.clearAllDBData();
        }
    }

    /**
     * Passes each audio play stamp to VideoSDK.setAudioPlayStamp whenever VideoSDK exists.
     */
    public class AudioCallback implements AudioSDK.IPlayListener {

        @Override
        public void onAudioPlayStamp(long stamp) {
            if (mVideoSDK != null) {
                mVideoSDK.setAudioPlayStamp(stamp);
            }
        }
    }

}
