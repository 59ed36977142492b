/*
 * Adapts a meeting SDK to the app. One process-wide instance wraps a single MeetingSDK, forwards
 * app calls to it, and takes the SDK's login and meeting callbacks through the two interfaces it
 * implements. Before handing results to listeners held in fields, it turns SDK models (RoomInfo,
 * MessageInfo, role shorts) into app models (RoomInfo2, MeetingMessage, RoomRole). init must run
 * before any call that reaches the SDK: it builds the SDK, registers for callbacks, starts the SDK
 * with the uid kept in default SharedPreferences, and hooks phone call state and a connection
 * receiver. Successful logins store uid and cookie in those preferences so the next init can start
 * the SDK at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;

import com.sankuai.xm.meetingsdk.Const;
import com.sankuai.xm.meetingsdk.Current;
import com.sankuai.xm.meetingsdk.MeetingSDK;
import com.sankuai.xm.meetingsdk.model.HistoryItem;
import com.sankuai.xm.meetingsdk.model.MessageInfo;
import com.sankuai.xm.meetingsdk.model.RoomCollectionInfo;
import com.sankuai.xm.meetingsdk.model.RoomInfo;
import com.sankuai.xm.meetingsdk.model.RoomMineInfo;
import com.sankuai.xm.meetingsdk.model.TextMessageInfo;
import com.sankuai.xmpp.receiver.ConnectionReceiver;
import com.sankuai.xmpp.receiver.ScreenStateListener;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Meeting SDKCallback接口与MeetingSDK API的适配器
 */
public class MeetingSdkManager implements ConnectionListener, MeetingSDK.IMeetingListener {
    /**
     * Created by the first getInstance call and then kept for the life of the process.
     */
    private static MeetingSdkManager instance = null;
    /**
     * Receives every connection and login callback, in the order the listeners were added. add
     * does not check for duplicates, so a listener added twice is called twice.
     */
    private ArrayList<MeetingConnectionListener> listeners = new ArrayList<MeetingConnectionListener>();
    private Context context;
    private EnvType env;
    /**
     * Gets onJoinMeeting as onDone and onLeaveMeeting as onProgress. clearJoinListener and release
     * set it back to null.
     */
    private ProgressListener joinListener;
    private CreateRoomListener createRoomListener;
    /**
     * Gets each incoming chat message before meetingListener does.
     */
    private ResultListener messageListener;
    /**
     * Package-visible. The posted runnables read it again when they run, so clearing it in between
     * drops that pending result.
     */
    RoomQueryListener roomQueryListener = null;
    private RoomSearchListener searchListener;
    /**
     * Each entry gets its own main-thread post of every successful room info batch.
     */
    private ArrayList<RoomInfoListener> roomInfoListeners = new ArrayList<RoomInfoListener>();
    /**
     * Receives in-meeting events: roles, members, kicks, stream and behavior notices, network
     * status and messages.
     */
    private MeetingEventListener meetingListener;

    // sdk
    private MeetingSDK sdk;
    private short mode = 1;
    /**
     * The login SDK handed to init. This manager registers on it for connection callbacks and also
     * passes it to the MeetingSDK constructor.
     */
    private LoginSDK sdkCallback = null;

    /**
     * Set by setConnectionListener. The receiver registered in init reads it on every connection
     * change, so a listener replaced later still gets the next event.
     */
    HeadsetStateListener connectionListener;
    CallStateListener callStateListener;

    /**
     * Holds TelephonyManager call states (0 idle, 1 ringing, 2 offhook), written by the phone
     * listener and by startCall and stopCall. It stays -1 until the first such write.
     */
    private int callState = -1;

    /**
     * Only the first caller's Context is stored. Later calls return the existing instance and
     * ignore their argument, so the first Context is held for as long as the instance lives.
     */
    public static MeetingSdkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MeetingSdkManager.class) {
                if (instance == null) {
                    instance = new MeetingSdkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置电话状态
     *
     * @param state 状态
     */
    public void setCallState(int state) {
        callState = state;
    }

    /**
     * 获取电话状态
     *
     * @return 状态
     */
    public int getCallState() {
        return callState;
    }

    /**
     * Builds no SDK. Everything that touches sdk needs init to have run first, or it throws
     * NullPointerException.
     */
    private MeetingSdkManager(Context context) {
        this.context = context;
    }

    /**
     * 初始化
     *
     * @param callback sdkcallback
     */
    public void init(LoginSDK callback) {
        DxLog.logMessage("MeetingSdkManager", "=========init============");
        env = getEnv();
        // The network type is read once here and passed into the MeetingSDK constructor.
        int net = NetworkMonitor.getNetworkType(context);

        sdkCallback = callback;
        // Registers this manager for login and connection callbacks, which reach onConnecting
        // through onLoginRes below.
        sdkCallback.addListener(this, null);
        sdk = new MeetingSDK(callback, context, net);
        // Without this registration the meeting callbacks (onJoinMeeting, onQueryRoomInfoRes and
        // the rest) would never reach this class.
        sdk.register(this);

        // getUid returns 0 when nothing is stored, and both a failed login and a kickoff save 0.
        long uid = getUid();
        DxLog.logMessage("MeetingSdkManager", "=========init============uid : " + uid);

        // The SDK starts here only for a uid kept from an earlier successful login. Otherwise
        // onLoginRes starts it once a login succeeds.
        if (uid != 0) {
            sdk.init(uid);
        }

        // The PhoneStateListener below is anonymous and not kept in a field, so nothing in this
        // class can unregister it later.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // IDLE goes to notifyPhoneIdle, RINGING to notifyPhoneRinging and OFFHOOK to
                // notifyPhoneOffhook.
                // callState is updated before the listener runs, so getCallState already returns
                // the new state inside the callback.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        DxLog.logMessage("MeetingSdkManager", "=================CALL_STATE_IDLE==============");
                        setCallState(TelephonyManager.CALL_STATE_IDLE);
                        if (callStateListener != null) {
                            callStateListener.notifyPhoneIdle();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        DxLog.logMessage("MeetingSdkManager", "=================CALL_STATE_RINGING==============");
                        setCallState(TelephonyManager.CALL_STATE_RINGING);

                        if (callStateListener != null) {
                            callStateListener.notifyPhoneRinging();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DxLog.logMessage("MeetingSdkManager", "=================CALL_STATE_OFFHOOK==============");
                        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

                        if (callStateListener != null) {
                            callStateListener.notifyPhoneOffhook();
                        }
                        break;

                }
                // Runs after the state has been stored and the listener notified, so the base
                // class sees each state last.
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // From Android 12 on, call states need the READ_PHONE_STATE permission; without it the
        // meeting runs on without following phone calls.
        try {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            DxLog.logMessage("MeetingSdkManager", "call state not followed: " + e.getMessage());
        }

        // A headset connecting (onScreenOn) is forwarded as notifyHeadsetState(true) and one going
        // away as notifyHeadsetState(false). Both are forwarded only while isJoinedMeeting()
        // holds; outside a meeting they are logged and dropped.
        ConnectionReceiver.getInstance().register(context, new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                // Logs the meeting test on every event, including those dropped outside a meeting.
                DxLog.logMessage("MeetingSdkManager", "============connected===========isJoinedMeeting : " + isJoinedMeeting());
                if (connectionListener != null && isJoinedMeeting()) {
                    connectionListener.notifyHeadsetState(true);
                }
            }

            @Override
            public void onScreenOff() {
                DxLog.logMessage("MeetingSdkManager", "============disconnected===========isJoinedMeeting : " + isJoinedMeeting());

                if (connectionListener != null && isJoinedMeeting()) {
                    connectionListener.notifyHeadsetState(false);
                }
            }
        });
    }

    /**
     * True only when the SDK reports status 7. The headset forwarding in init relies on this to
     * drop events outside a meeting.
     */
    public boolean isJoinedMeeting() {
        return 7 == getMeetingStatus();
    }

    /**
     * Passes the screen's state straight to the SDK; no local copy is kept.
     */
    public void setUIStatus(int status) {
        sdk.setUIStatus(status);
    }

    public int getMeetingStatus() {
        return sdk.getMeetingStatus();
    }

    /**
     * 设置连接回调
     *
     * @param listener listener
     */
    public void setConnectionListener(HeadsetStateListener listener) {
        connectionListener = listener;
    }

    public void setCallStateListener(CallStateListener listener) {
        callStateListener = listener;
    }

    /**
     * 设置join/leave等回调接口
     *
     * @param joinListener 监听器
     */
    public void setJoinListener(ProgressListener joinListener) {
        this.joinListener = joinListener;
    }

    public void clearJoinListener() {
        joinListener = null;
    }

    /**
     * 设置会议状态改变回调接口
     *
     * @param meetingListener 监听器
     */
    public void setMeetingListener(MeetingEventListener meetingListener) {
        this.meetingListener = meetingListener;
    }

    /**
     * 设置房间批量获取结果回调接口
     *
     * @param roomQueryListener listener
     */
    public void setRoomQueryListener(RoomQueryListener roomQueryListener) {
        this.roomQueryListener = roomQueryListener;
    }

    public void clearRoomQueryListener() {
        roomQueryListener = null;
    }

    /**
     * 添加房间信息批量获取结果回调
     *
     * @param listener listener
     */
    public void addRoomInfoListener(RoomInfoListener listener) {
        roomInfoListeners.add(listener);
    }

    /**
     * 移除房间信息批量获取结果回调
     *
     * @param listener listener
     */
    public void removeRoomInfoListener(RoomInfoListener listener) {
        // ArrayList.remove(Object) takes out only the first equal entry, so a listener added twice
        // stays registered once after one call.
        if (roomInfoListeners.contains(listener)) {
            roomInfoListeners.remove(listener);
        }
    }

    /**
     * 设置接收消息回调接口
     *
     * @param messageListener messageListener
     */
    public void setMessageListener(ResultListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setCreateRoomListener(CreateRoomListener createRoomListener) {
        this.createRoomListener = createRoomListener;
    }

    public void clearMessageListener() {
        messageListener = null;
    }

    /**
     * 设置检索房间回调接口
     *
     * @param searchListener listener
     */
    public void setSearchListener(RoomSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void clearCallStateListener() {
        callStateListener = null;
    }

    /**
     * 获取已保存的uid
     *
     * @return uid if exist > 0; otherwise 0
     */
    public long getUid() {
        // Reads the default preferences each time, with no cache. The result is 0 when no uid was
        // saved or the last save was 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("uid", 0);
    }

    /**
     * 保存uid
     */
    public void saveUid(long id) {
        // commit writes synchronously and returns once the write is done, so the value is already
        // stored when onLoginRes notifies listeners.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("uid", id).commit();
    }

    /**
     * 保存cookie
     */
    public void saveCookie(String cookie) {
        // Kept beside the uid in the same default preferences file and written the same
        // synchronous way.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cookie", cookie).commit();
    }

    /**
     * 当前环境
     *
     * @return 环境
     */
    public EnvType getEnv() {
        // With no stored value this defaults to the name of ENV_RELEASE. A stored string that
        // matches no EnvType constant makes valueOf throw IllegalArgumentException.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("env", EnvType.ENV_RELEASE.toString());
        return EnvType.valueOf(value);
    }

    /**
     * 添加账户变化监听器
     *
     * @param l MeetingConnectionListener
     */
    public void addListener(MeetingConnectionListener l) {
        // No duplicate check and no matching remove, so every listener added stays until the
        // process ends.
        listeners.add(l);
    }

    /**
     * 通知会议状态改变
     *
     * @param status 状态
     */
    synchronized public void notifyMeetingStatus(final int status) {

        if (meetingListener != null) {
            meetingListener.notifyNetworkChange(status);
        }

    }

    /**
     * 恢复接收媒体流
     *
     * @param uids 用户id
     * @return success if return 0; others if failed
     */
    public int resumeMedia(int uids) {
        // The SDK's return code is passed back unchanged; 0 means success.
        return sdk.resumeMedia(uids);
    }

    /**
     * 停止接收媒体流
     *
     * @param uids 用户id
     * @return success if return 0; others if failed
     */
    public int closeVideo(int uids) {
        return sdk.closeVideo(uids);
    }

    /**
     * True while this client has asked the server to hold back the room's streams.
     */
    public boolean isVideoPaused() {
        return sdk.getRecvStreamStatus() != Const.SetRecvStreamConst.RECV_ALL;
    }

    /**
     * Asks again for all streams of the current meeting.
     */
    public int resumeVideo() {
        // Uses the room id the SDK's Current singleton holds for the meeting in progress, not one
        // from the caller.
        return sdk.resumeMedia(Current.getInstance().getVlid());
    }

    /**
     * True unless this client refuses the room's video (closeVideo).
     */
    public boolean isVideoOpened(int vlid) {
        return (sdk.getRecvStreamStatus() & Const.SetRecvStreamConst.REJ_VIDEO) == 0;
    }

    /**
     * Asks again for the room's video after closeVideo.
     */
    public int openVideo(int vlid) {
        return sdk.resumeMedia(vlid);
    }

    /**
     * The user takes the meeting's sound to a phone call: the SDK holds the meeting audio as for
     * a call taken (OFFHOOK) until stopCall.
     */
    public void startCall(int vlid) {
        // Sets the local state before telling the SDK, so getCallState already reads offhook while
        // the SDK handles the notice.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        sdk.notifyCallStatus(Const.CallStatus.OFFHOOK);
    }

    /**
     * Undoes startCall. callState goes back to idle (0) and the SDK hears IDLE, but no
     * CallStateListener is notified from here.
     */
    public void stopCall(int vlid) {
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        sdk.notifyCallStatus(Const.CallStatus.IDLE);
    }

    /**
     * Drops the listeners a meeting screen set, when that screen goes away.
     */
    public void release() {
        // Leaves messageListener, roomQueryListener, searchListener, createRoomListener and the
        // room info listeners in place; each has its own clear or remove method.
        meetingListener = null;
        joinListener = null;
        callStateListener = null;
        connectionListener = null;
    }

    /**
     * 登陆回调接口
     */
    @Override
    public void onConnecting() {
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onConnecting");
        // Iterates the listener list directly on the thread the login SDK calls back on.
        for (MeetingConnectionListener listener : listeners) {
            listener.onConnecting();
        }
    }

    /**
     * 登陆回调接口
     */
    @Override
    public void onConnected() {
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onConnected");
        for (MeetingConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }

    /**
     * 登陆回调接口
     */
    @Override
    public void onDisconnected() {
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onDisConnected");
        for (MeetingConnectionListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    /**
     * 登陆回调接口
     *
     * @param result         the response of login.
     * @param uid            user id.
     * @param lastOnlineTime the last time login.
     * @param cookie         cookie.
     * @param lastDeviceData the last device.
     */
    @Override
    public void onLoginRes(final int result, final long uid, final int lastOnlineTime, final String cookie, final String lastDeviceData) {
        // Logs the result code, uid and last device data before any state changes.
        DxLog.logMessage("MeetingSdkManager", "MeetingSdkManager.onLoginRes, res="
                + result + ", uid=" + uid + ", lastDeviceData : " + lastDeviceData);
        // A result of 0 is success. Every other value goes to the else branch.
        if (result == 0) {
            // The in-memory session is updated and the uid and cookie are stored, so a later init
            // can start the SDK without logging in again.
            SessionInfo.getInstance().setUserId(uid);
            saveUid(uid);
            SessionInfo.getInstance().setChannel(cookie);
            saveCookie(cookie);

            String token = LoginSession.getInstance().getToken();
            // An empty or null token leaves any token SessionInfo already holds untouched.
            if (!TextUtils.isEmpty(token)) {
                SessionInfo.getInstance().setToken(token);
            }

            // Starts the SDK for the uid that has just logged in.
            sdk.init(uid);
        } else {
            // Clears the stored uid so the next init does not start the SDK for a user who failed
            // to log in.
            saveUid(0);
        }

        // Listeners are told in both cases, after the preferences have been written, so getUid
        // already returns the new value inside their callbacks.
        for (MeetingConnectionListener listener : listeners) {
            listener.onLoginRes(result, uid, cookie);
        }
    }

    /**
     * 被踢回调接口.
     *
     * @param who    被踢者
     * @param reason 原因
     */
    @Override
    public void onKickoff(long who, final int reason) {
        // The uid is cleared before listeners are notified, so they already see getUid return 0.
        // The kick is passed on as onMemberNotify.
        saveUid(0);
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onKickoff");
        for (MeetingConnectionListener listener : listeners) {
            listener.onMemberNotify(who, reason);
        }
    }

    /**
     * 注销回调接口
     *
     * @param manual 手动 / 自动
     */
    @Override
    public void onLogoff(final boolean manual) {
        // The manual flag is only logged; listeners get onLogoff with no arguments.
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onLogoff, send=" + manual);

        for (MeetingConnectionListener listener : listeners) {
            listener.onLogoff();
        }
    }

    /**
     * 协议回调接口
     *
     * @param uri  uri
     * @param body 协议体
     */
    @Override
    public void onProto(int uri, byte[] body) {

        // Only the uri is logged; the body is dropped.
        DxLog.logMessage("MeetingSdkManager", "SDKManager.onProto, uri=" + uri);
    }

    /**
     * 绑定企业回调接口
     *
     * @param who   用户id
     * @param ccode 企业号
     * @param p2p   P2P消息
     */
    @Override
    public void onBoundCorp(long who, int ccode, String p2p) {
    }

    /**
     * 解绑定回调接口
     *
     * @param who   用户id
     * @param ccode 企业号
     * @param p2p   P2P消息
     */
    @Override
    public void onUnboundCorp(long who, int ccode, String p2p) {
    }


    /**
     * Callback of client id changed
     *
     * @param myUid       User identification number
     * @param newClientId new client id
     * @param oldClientId old client id
     */
    @Override
    public void onCidChange(long myUid, int newClientId, int oldClientId) {

    }

    /**
     * 获取会议成员角色列表
     *
     * @return 用户成员列表
     */
    public Map<Long, Short> getMemberRoles() {
        // Returns whatever map the SDK holds, without conversion.
        return sdk.getMemberRoles();
    }

    /**
     * 获取会议成员列表
     *
     * @return memebers
     */
    public Set<Long> getMembers() {
        return sdk.getMembers();
    }

    /**
     * Returns null when the SDK has no role map and an empty list when the map is empty. Roles 0
     * to 3 map to AUDIENCE, HOST, VIP and FREE; any other value leaves role at RoomMemberEntry's
     * default. For example, {42 → 1} gives a single entry with uid 42 and role HOST.
     */
    public ArrayList<RoomMemberEntry> getMemberRoleList() {
        Map<Long, Short> memberRoles = sdk.getMemberRoles();
        ArrayList<RoomMemberEntry> entries = null;
        if (memberRoles != null) {
            entries = new ArrayList<RoomMemberEntry>();
            for (Map.Entry<Long, Short> entry : memberRoles.entrySet()) {
                RoomMemberEntry re = new RoomMemberEntry();
                re.uid = entry.getKey();

                if (entry.getValue() == 0) {
                    re.role = RoomRole.AUDIENCE;
                } else if (entry.getValue() == 1) {
                    re.role = RoomRole.HOST;
                } else if (entry.getValue() == 2) {
                    re.role = RoomRole.VIP;
                } else if (entry.getValue() == 3) {
                    re.role = RoomRole.FREE;
                }

                entries.add(re);
            }
        }
        return entries;
    }

    /**
     * 获取历史会议列表
     *
     * @return list of {@link RoomInfo2}
     */
    public ArrayList<RoomInfo2> getRoomHistory() {
        // Returns null, never an empty list, when the history is null or empty. Rooms missing from
        // the SDK cache are left out, but toRoomInfo queries each one, so the details arrive later
        // through the room info listeners. For example, three items with one uncached give a list
        // of two and one query.
        List<HistoryItem> historyItems = sdk.getRoomHistoryList();
        ArrayList<RoomInfo2> rooms = null;
        if (historyItems != null && !historyItems.isEmpty()) {
            rooms = new ArrayList<RoomInfo2>();
            for (HistoryItem item : historyItems) {
                RoomInfo2 info2 = toRoomInfo(item.vlid);
                if (info2 != null) {
                    rooms.add(info2);
                }
            }
        }
        return rooms;
    }

    /**
     * 获取我的会议列表
     *
     * @return 会议列表
     */
    public ArrayList<RoomInfo2> getMyRooms() {
        // Same pattern as getRoomHistory. An uncached room is left out now and queried, and null
        // means the SDK had no rooms at all.
        List<RoomMineInfo> mineInfos = sdk.getMyRooms();
        ArrayList<RoomInfo2> infos = null;
        if (mineInfos != null && !mineInfos.isEmpty()) {
            infos = new ArrayList<RoomInfo2>();
            for (RoomMineInfo mineInfo : mineInfos) {
                RoomInfo2 info = toRoomInfo(mineInfo.vlid);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * 获取收藏会议
     *
     * @return list of {@link RoomInfo2}
     */
    public ArrayList<RoomInfo2> getRoomCollection() {
        List<RoomCollectionInfo> collections = sdk.getRoomCollection();
        ArrayList<RoomInfo2> infos = null;
        if (collections != null && !collections.isEmpty()) {
            infos = new ArrayList<RoomInfo2>();
            for (RoomCollectionInfo collection : collections) {
                infos.add(toRoomInfo(collection.vlid));
            }
        }
        return infos;
    }

    /**
     * Returns the raw byte the video checks above test; RECV_ALL and the REJ_VIDEO bit are the
     * values they compare against.
     */
    public byte getRecvStreamStatus() {
        return sdk.getRecvStreamStatus();
    }

    /**
     * Each enum is sent as its getValue number. The outcome arrives later in onCreateRoom and is
     * passed to createRoomListener.
     */
    public void createRoom(String name, String bulletin,
                           RoomType meetingMode, RoomLockMode rowMode, RoomStyle style,
                           String json_ext) {
        sdk.createRoom(name, bulletin, meetingMode.getValue(), rowMode.getValue(), style.getValue(), json_ext);
    }

    /**
     * 检查账户下会议变化状态
     */
    public void queryMyRoom() {
        // The answer comes back through onQueryMyRoom to roomQueryListener.onItemsLoaded.
        sdk.queryMyRoom();
    }

    /**
     * 按名称或会议号搜索会议室，结果交给 setSearchListener 的监听者
     */
    public void searchRoom(String keyword) {
        sdk.searchRoom(keyword);
    }

    /**
     * 转换会议信息
     *
     * @param vlid 房间id
     * @return 房间信息
     */
    public RoomInfo2 toRoomInfo(int vlid) {
        // Reads only the SDK's local cache. On a miss it sends a one-id query and returns null at
        // once, and the filled-in room arrives later through onQueryRoomInfoRes. Style and type
        // map 0 to FREE and any other value to MEETING; limitmode maps 0, 1 and 2 to FREE,
        // PASSWORD and LOCK, and any other value leaves the field at its default. For example,
        // style 3 with limitmode 1 gives MEETING and PASSWORD.
        RoomInfo2 info2 = null;
        RoomInfo lastInfo = sdk.getRoomInfo(vlid);

        if (lastInfo == null) {
            List<Integer> lids = new ArrayList<Integer>();
            lids.add(vlid);
            sdk.queryRoomInfo(lids);
        } else {
            info2 = new RoomInfo2();
            info2.roomId = lastInfo.vlid;
            info2.name = lastInfo.name;
            info2.bulletin = lastInfo.bulletin;
            info2.cts = lastInfo.cts;
            info2.owner = lastInfo.owner;
            info2.thumbnail = lastInfo.thumbnail;

            info2.style = (lastInfo.style == 0) ? RoomStyle.FREE : RoomStyle.MEETING;
            if (lastInfo.limitmode == 0) {
                info2.limitmode = RoomLockMode.FREE;
            } else if (lastInfo.limitmode == 1) {
                info2.limitmode = RoomLockMode.PASSWORD;
            } else if (lastInfo.limitmode == 2) {
                info2.limitmode = RoomLockMode.LOCK;
            }
            info2.type = (lastInfo.type == 0) ? RoomType.FREE : RoomType.MEETING;
            info2.cts = lastInfo.cts;
            info2.json_ext = lastInfo.json_ext;
            info2.lastAssessTs = lastInfo.lastAssessTs;
            info2.lastQryTs = lastInfo.lastQryTs;
            info2.logo_uts = lastInfo.logo_uts;
            info2.tag = lastInfo.tag;
            info2.logourl = lastInfo.logourl;
        }
        return info2;
    }

    /**
     * 通过vlid列表查询房间信息
     *
     * @param lids 房间id列表
     */
    public void queryRoomInfo(List<Integer> lids) {
        // Results come back in onQueryRoomInfoRes, and only successful ones reach the room info
        // listeners.
        sdk.queryRoomInfo(lids);
    }

    /**
     * 检查该房间是否收藏
     *
     * @param lid 房间id
     * @return 已收藏 / 未收藏
     */
    public boolean isInCollection(int lid) {
        // Asks the SDK's local state directly; no network call and no callback.
        return sdk.isInCollecction(lid);
    }

    /**
     * 收藏房间
     *
     * @param lid 房间id
     */
    public void addCollection(int lid) {
        // Sends the request. Its reply is handled in onAddCollectionRes.
        sdk.addColletion(lid);
    }

    /**
     * 取消收藏
     *
     * @param lid 房间id
     */
    public void removeCollection(int lid) {
        sdk.removeCollection(lid);
    }

    /**
     * 查询收藏房间
     */
    public void queryCollection() {
        // The list of collected room ids comes back in onQueryCollectionRes, as onIdsLoaded on
        // roomQueryListener.
        sdk.queryCollection();
    }

    /**
     * 进入房间
     *
     * @param vlid     房间id
     * @param password 房间密码
     */
    public void joinMeeting(int vlid, String password) {
        // The result arrives in onJoinMeeting as joinListener.onDone(vlid, res).
        sdk.joinMeeting(vlid, password);
    }

    /**
     * 改变成员角色
     *
     * @param role 角色
     */
    public void applyRole(short role) {
        // The SDK's answer arrives in onApplyMeetingRoler and goes on to meetingListener.
        sdk.applyMeetingRoler(role);
    }

    /**
     * 离开房间
     */
    public void leaveMeeting() {
        // The SDK reports completion in onLeaveMeeting, which joinListener receives as onProgress.
        sdk.leaveMeeting();
    }

    /**
     * 发送消息
     *
     * @param message 消息实体
     * @return 消息id
     */
    public int sendMessage(MeetingMessage message) {
        // A null message fails the instanceof test and throws IllegalArgumentException. A body
        // that is not a TextMessageBody throws ClassCastException. The return value is the message
        // id the SDK assigns.
        if (message instanceof MeetingMessage) {
            return sdk.sendVLMessage(message.vlid, ((TextMessageBody) message.message).text, message.fromName);
        } else {
            throw new IllegalArgumentException("just send string");
        }
    }

    /**
     * 获取已缓存的消息
     *
     * @return list of {@link MeetingMessage}
     */
    public ArrayList<MeetingMessage> getRoomMessages() {
        // Returns null when nothing is cached. Each cached body is cast to TextMessageInfo, so a
        // cached message of another kind throws ClassCastException.
        ArrayList<MessageInfo> messageInfos = sdk.getRoomMessages();
        ArrayList<MeetingMessage> messages = null;
        if (messageInfos != null && messageInfos.size() != 0) {
            messages = new ArrayList<MeetingMessage>();
            for (MessageInfo m : messageInfos) {
                MeetingMessage message = new MeetingMessage();
                message.vlid = m.vlid;
                message.fromName = m.fromName;
                message.fromUid = m.fromUid;
                message.cts = m.cts;
                message.msgUuid = m.msgUuid;
                TextMessageBody body = new TextMessageBody();
                body.text = ((TextMessageInfo) m.message).text;
                message.message = body;
                messages.add(message);
            }
        }
        return messages;
    }

    public boolean isTalking() {
        return sdk.isTalking();
    }

    /**
     * Device failures while starting audio go to the given listener, not to this class.
     */
    public void startTalk(MeetingSDK.AudioDevicesErrorListener listener) {
        sdk.startTalk(listener);
    }

    public void stopTalk() {
        sdk.stopTalk();
    }

    /**
     * Renders the given user's video into the caller's SurfaceView until stopPlayVideo is called
     * with the same uid.
     */
    public void startPlayVideo(long uid, SurfaceView surfaceView) {
        sdk.startPlayVideo(uid, surfaceView);
    }

    public void stopPlayVideo(long uid) {
        sdk.stopPlayVideo(uid);
    }

    public void startRecordVideo(int vlid, TextureView textureView, MeetingSDK.VideoDevicesErrorListener listener) {
        // Any exception from the SDK is logged and swallowed, so a caller learns whether recording
        // started only through isRecordingVideo or the error listener.
        try {
            sdk.startRecordVideo(vlid, textureView, listener);
        } catch (Exception e) {
            DxLog.logMessage("MeetingSdkManager", "startRecord error!!!!!!!");
            e.printStackTrace();
        }
    }

    public boolean isRecordingVideo() {
        return sdk.isRecordingVideo();
    }

    public void stopRecordVideo() {
        sdk.stopRecordVideo();
    }


    /**
     * 创建房间回调
     */
    @Override
    public void onCreateRoom(final int res, final int vlid) {
        // The field is checked now and read again inside the runnable. A listener cleared before
        // the post runs gets nothing, and one set in between gets the result.
        if (createRoomListener != null) {
            // The create screen shows its result: handed to it on the main thread, as the other
            // callbacks are.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CreateRoomListener listener = createRoomListener;
                    if (listener != null) {
                        listener.onCreateRoomResult(res, vlid);
                    }
                }
            });
        }
    }

    /**
     * 查询我的房间回调
     */
    @Override
    public void onQueryMyRoom(final int res, final List<RoomInfo> roomInfos) {
        // Nothing is posted when no listener is set or the list is null. Conversion happens on the
        // callback thread and delivery on the main thread, and an empty list is delivered as an
        // empty list.
        if (roomQueryListener != null && roomInfos != null) {
            final ArrayList<RoomInfo2> rooms = new ArrayList<RoomInfo2>();
            for (RoomInfo info : roomInfos) {
                RoomInfo2 info2 = new RoomInfo2();
                info2.roomId = info.vlid;
                info2.name = info.name;
                info2.bulletin = info.bulletin;
                info2.cts = info.cts;
                info2.owner = info.owner;
                info2.thumbnail = info.thumbnail;
                info2.style = (info.style == 0) ? RoomStyle.FREE : RoomStyle.MEETING;
                if (info.limitmode == 0) {
                    info2.limitmode = RoomLockMode.FREE;
                } else if (info.limitmode == 1) {
                    info2.limitmode = RoomLockMode.PASSWORD;
                } else if (info.limitmode == 2) {
                    info2.limitmode = RoomLockMode.LOCK;
                }
                info2.type = (info.type == 0) ? RoomType.FREE : RoomType.MEETING;
                info2.cts = info.cts;
                info2.json_ext = info.json_ext;
                info2.lastAssessTs = info.lastAssessTs;
                info2.lastQryTs = info.lastQryTs;
                info2.logo_uts = info.logo_uts;
                info2.tag = info.tag;
                rooms.add(info2);
            }

            // rooms is built before posting and is never touched again here, so the main thread is
            // the only one to read it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RoomQueryListener listener = roomQueryListener;
                    if (listener != null) {
                        listener.onItemsLoaded(res, rooms);
                    }
                }
            });
        }

    }

    @Override
    public void onSearchRoom(int res, String key, List<RoomInfo> list) {

        // Called on the SDK's callback thread with no post to the main thread. A failure, a null
        // list and an empty list all reach the listener as null, so it cannot tell them apart.
        if (searchListener != null) {

            // 没有请求结果或者请求失败
            if (res != 0 || list == null) {
                searchListener.onGroupLoaded(key, null);
            } else if (list.size() == 0) { // 表示没有搜索到
                searchListener.onGroupLoaded(key, null);
            } else {
                ArrayList<RoomInfo2> rooms = new ArrayList<RoomInfo2>();
                // Uses the same field mapping as toRoomInfo, logourl included. For example,
                // limitmode 2 becomes LOCK and type 0 becomes FREE.
                for (RoomInfo info : list) {
                    RoomInfo2 info2 = new RoomInfo2();
                    info2.roomId = info.vlid;
                    info2.name = info.name;
                    info2.bulletin = info.bulletin;
                    info2.cts = info.cts;
                    info2.owner = info.owner;
                    info2.thumbnail = info.thumbnail;
                    info2.style = (info.style == 0) ? RoomStyle.FREE : RoomStyle.MEETING;
                    if (info.limitmode == 0) {
                        info2.limitmode = RoomLockMode.FREE;
                    } else if (info.limitmode == 1) {
                        info2.limitmode = RoomLockMode.PASSWORD;
                    } else if (info.limitmode == 2) {
                        info2.limitmode = RoomLockMode.LOCK;
                    }
                    info2.type = (info.type == 0) ? RoomType.FREE : RoomType.MEETING;
                    info2.cts = info.cts;
                    info2.json_ext = info.json_ext;
                    info2.lastAssessTs = info.lastAssessTs;
                    info2.lastQryTs = info.lastQryTs;
                    info2.logo_uts = info.logo_uts;
                    info2.tag = info.tag;
                    info2.logourl = info.logourl;
                    rooms.add(info2);
                }
                searchListener.onGroupLoaded(key, rooms);
            }

        }

    }

    @Override
    public void onQueryRoomInfoRes(final int res, final List<Integer> lids, final List<RoomInfo> roomInfos) {

        // Every lid asked for and every room returned is logged, whatever the result code.
        DxLog.logMessage("MeetingSdkManager", "onQueryRoomInfoRes resCode : " + res);

        if (lids != null) {
            for (Integer integer : lids) {
                DxLog.logMessage("MeetingSdkManager", "onQueryRoomInfoRes lid : " + integer.intValue());
            }
        }
        if (roomInfos != null) {
            for (RoomInfo info : roomInfos) {
                DxLog.logMessage("MeetingSdkManager", "onQueryRoomInfoRes lid : " + info.vlid);
            }
        }


        // Only a successful reply with rooms reaches listeners; failures are logged above and go
        // no further.
        if (res == 0 && roomInfos != null) {
            if (roomInfoListeners.size() > 0) {
                // One rooms list is built and shared by every listener, so a change made by one
                // listener is seen by the others.
                final ArrayList<RoomInfo2> rooms = new ArrayList<RoomInfo2>();
                for (RoomInfo info : roomInfos) {
                    RoomInfo2 info2 = new RoomInfo2();
                    info2.roomId = info.vlid;
                    info2.name = info.name;
                    info2.bulletin = info.bulletin;
                    info2.cts = info.cts;
                    info2.owner = info.owner;
                    info2.thumbnail = info.thumbnail;
                    info2.style = (info.style == 0) ? RoomStyle.FREE : RoomStyle.MEETING;
                    if (info.limitmode == 0) {
                        info2.limitmode = RoomLockMode.FREE;
                    } else if (info.limitmode == 1) {
                        info2.limitmode = RoomLockMode.PASSWORD;
                    } else if (info.limitmode == 2) {
                        info2.limitmode = RoomLockMode.LOCK;
                    }
                    info2.type = (info.type == 0) ? RoomType.FREE : RoomType.MEETING;
                    info2.cts = info.cts;
                    info2.json_ext = info.json_ext;
                    info2.lastAssessTs = info.lastAssessTs;
                    info2.lastQryTs = info.lastQryTs;
                    info2.logo_uts = info.logo_uts;
                    info2.tag = info.tag;
                    rooms.add(info2);
                }
                for (final RoomInfoListener listener : roomInfoListeners) {
                    if (listener != null) {
                        // Each listener is captured when the post is made, so one removed before
                        // the runnable runs still gets this batch.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBatchLoaded(res, lids, rooms);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateRoom(int vlid) {

    }

    @Override
    public void onUpdateLogo(int vlid, int logo_url, String logo, String name, long logo_uts) {

    }

    /**
     * 收藏回调
     *
     * @param vlid 房间id
     * @param res  返回码
     */
    @Override
    public void onAddCollectionRes(int vlid, int res) {
        // Called on the SDK's callback thread and delivered straight away, with no post.
        if (meetingListener != null) {
            meetingListener.onOpenVideoRes(vlid, res);
        }
    }

    /**
     * 取消收藏回调
     *
     * @param vlid 房间id
     * @param res  返回码
     */
    @Override
    public void onRemoveCollectionRes(int vlid, int res) {
        if (meetingListener != null) {
            meetingListener.onCloseVideoRes(vlid, res);
        }
    }

    /**
     * 查询收藏回调
     */
    @Override
    public void onQueryCollectionRes(final int res, final List<Integer> lids) {
        // Posted to the main thread, and the field is read again when the runnable runs, as in
        // onCreateRoom.
        if (roomQueryListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RoomQueryListener listener = roomQueryListener;
                    if (listener != null) {
                        listener.onIdsLoaded(res, lids);
                    }
                }
            });
        }
    }

    @Override
    public void onQueryRecommendationRes(int res, List<RoomInfo> roomInfos, int nextTs) {

    }

    /**
     * 进入房间回调
     *
     * @param vlid 房间id
     * @param res  返回码
     */
    @Override
    public void onJoinMeeting(int vlid, int res) {
        // Delivered directly on the SDK's callback thread; unlike the room query results, this is
        // not posted.
        if (joinListener != null) {
            joinListener.onDone(vlid, res);
        }
    }

    /**
     * 离开房间返回
     *
     * @param vlid 房间id
     * @param res  返回码
     * @param uid  用户id
     */
    @Override
    public void onLeaveMeeting(int vlid, int res, long uid) {
        // A leave reaches the same listener as a join, through onProgress instead of onDone.
        if (joinListener != null) {
            joinListener.onProgress(vlid, res, uid);
        }
    }

    /**
     * 改变成员角色回调
     */
    @Override
    public void onApplyMeetingRoler(int vlid, int res, short role) {
        // The SDK's role reply is passed on unchanged, on the callback thread.
        if (meetingListener != null) {
            meetingListener.onApplyMeetingRoler(vlid, res, role);
        }
    }

    /**
     * 成员列表改变回调
     */
    @Override
    public void onMemberDelta(int vlid, List<Long> members, List<Long> ads) {
        // Both id lists are passed on as the SDK delivers them, with no conversion.
        if (meetingListener != null) {
            meetingListener.onMemberDelta(vlid, members, ads);
        }
    }

    /**
     * 角色变更回调
     *
     * @param vlid  房间id
     * @param roles 角色map
     */
    @Override
    public void onMeetingRolerChange(int vlid, Map<Long, Short> roles) {
        if (meetingListener != null) {
            meetingListener.onMeetingRolerChange(vlid, roles);
        }
    }

    /**
     * 同步会议类型回调
     */
    @Override
    public void onSyncVLStyleChange(int vlid, int style, long lastQryTs) {
        if (meetingListener != null) {
            // The style and last query time are passed on as onLimitModeChange.
            meetingListener.onLimitModeChange(vlid, style, lastQryTs);
        }
    }

    /**
     * IM缓存回调
     */
    @Override
    public void onIMCacheBatch(List<MessageInfo> list) {

    }

    /**
     * 接收消息回调
     */
    @Override
    public void onMessageInfo(MessageInfo messageInfo) {
        // The message is converted once and the same object goes to messageListener first, then
        // meetingListener. The body is cast to TextMessageInfo, so any other message kind throws
        // ClassCastException before either listener runs.
        MeetingMessage message = new MeetingMessage();
        message.vlid = messageInfo.vlid;
        message.fromName = messageInfo.fromName;
        message.fromUid = messageInfo.fromUid;
        message.cts = messageInfo.cts;
        message.msgUuid = messageInfo.msgUuid;
        TextMessageBody body = new TextMessageBody();
        body.text = ((TextMessageInfo) messageInfo.message).text;
        message.message = body;
        if (messageListener != null) {
            messageListener.onResult(message);
        }
        if (meetingListener != null) {
            meetingListener.onMessageInfo(message);
        }
    }

    @Override
    public void onMeetingStatusChange(int status, int code) {

    }

    /**
     * 被踢回调
     *
     * @param vlid   房间id
     * @param logid  该用户id
     * @param reason 原因
     */
    @Override
    public void onKickClient(int vlid, long logid, short reason) {
        // Passed on unchanged. This class clears no state of its own when kicked from a room.
        if (meetingListener != null) {
            meetingListener.onKickClient(vlid, logid, reason);
        }
    }

    @Override
    public void onPVLSetRecvStreamRes(long logid, int vlid, int code, byte videostream) {

        // Logs the stream result before passing it on, so the log line comes first even if the
        // listener throws.
        DxLog.logMessage("MeetingSdkManager", "onPVLSetRecvStreamRes uid : " + logid + ", vlid : " + vlid + ", rescode : " + code + ", recv : " + videostream);
        if (meetingListener != null) {
            meetingListener.onPVLSetRecvStreamRes(logid, vlid, code, videostream);
        }
    }

    @Override
    public void onBehaviorNotify(int vlid, long uid, byte extraType, HashMap<Integer, Integer> info) {

        // The extra type is logged as the device type, and the info map is passed on as is.
        DxLog.logMessage("MeetingSdkManager", "onBehaviorNotify uid : " + uid + ", device_type : " + extraType);
        if (meetingListener != null) {
            meetingListener.onBehaviorNotify(vlid, uid, extraType, info);
        }
    }
}
