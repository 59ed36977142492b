/*
 * Connects the app-facing public-account messaging API to the hub connection, the local database
 * and a set of helper objects that each get this manager at construction. Outgoing packets are
 * marshalled, wrapped by sendProto into a PushMessage and handed to the hub, and a copy stays in
 * MessageCache until onSendMsgRes or onSendMsgKFRes reports the result. Incoming protocol data
 * enters through onProto and goes to MessageRouter, while stored messages pass through onRecvMsg,
 * which adjusts read status before giving them to the handler registered for their type.
 * setSession opens the database and sets the ready flag; until then most query methods return
 * null, 0 or code 9. Database writes and listener callbacks mostly run as tasks posted to
 * PubWorker, ProtoWorker or TaskScheduler, so their effects appear after the calling method has
 * returned.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 公众号功能的总管理类
 */
public class PubMgr implements ConnectionListener, UInfoCallback {

    /**
     * 录音和播放引擎
     */
    private VoiceMailEngine	voicePlayer		= null;
    /** The longest voice recording in milliseconds; 0 for no limit. */
    int recordDuration;

    /**
     * 公众号消息的缓存
     */
    private MessageCache	msgStore		= null;

    /**
     * 发送消息后启动的定时任务
     */
    private PubResendTask			syncTask		= null;

    /**
     * 聊天状态同步管理类
     */
    private PubOffLineMsgHelper	chatStateSync	= null;

    /**
     * Recreated by setSession when the uid changes; reportMsgRead and reportMsgSent send their
     * reports through it.
     */
    private HistoryMsgHelper		pubSync			= null;

    /**
     * 会话管理类
     */
    private MessageProcessor		sessionMgr		= null;

    /**
     * 客户端发起的操作管理类
     */
    private PubInfoHelper		pubOpMgr		= null;

    /**
     * 各个消息类型的对应处理类
     */
    private SparseArray<PubMessageHandler> handlers		= new SparseArray<>();
    /**
     * 消息拉取最近同步的时间戳
     */
    private final HashMap<String, Long> syncStamps = new HashMap<>();

    /**
     * The UInfoEntry for the client's hub; the constructor adds this manager as its listener, and
     * setLoginUid passes logins to it.
     */
    private UInfoEntry loginMgr = null;
    /**
     * Zero means no server time is known yet, which makes isNearServerTime return false for any
     * timestamp.
     */
    private long lastServerTime = 0;
    /**
     * pubUid：公众号id，即登录的用户
     */
    private long pubUid = 0;

    /**
     * appId：公众号的appId
     */
    private short pubAppId = 0;

    /**
     * 数据库是否准备好了
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * imgDir and the three fields below are per-uid folders built by initDirs and stay null until
     * it runs.
     */
    private String imgDir = null;
    private String vmDir = null;
    private String fileDir = null;
    private String videoDir = null;
    /**
     * 语音文件目录
     */
    private String voiceDir = null;
    private boolean initialized = true;
    /**
     * The last stamp handed out by getSStamp; zero means none yet, so the first stamp is accepted
     * unchanged.
     */
    private long lastSStamp = 0;

    /**
     * 等待批量处理的消息
     */
    ArrayList<PubMessage> pendingMsgs = new ArrayList<>();
    /**
     * Guards pendingMsgs; addPendingMsg and onSendMsgRes both take this lock before touching the
     * list.
     */
    final Object pendingLock = new Object();
    /**
     * Read by the runnable that onLoginRes schedules 2500 ms after a successful login; if still
     * true then, pullSubscribeList runs. Volatile so a write from another thread is seen by the
     * worker thread.
     */
    volatile boolean needChatlistSync = true;
    /**
     * Read by the same delayed login runnable; if still true, pullSysPubList(true) runs.
     */
    volatile boolean needChatStateSync = true;

    /**
     * Supplies the Android context, the hub and the listener that every callback in this class
     * goes to.
     */
    PubManager client;
    /**
     * onProto hands raw protocol payloads to this router; it is rebuilt with the other helpers
     * when setSession sees a uid change.
     */
    private MessageRouter protoHandler;

    /**
     * Builds the type handlers and every helper, each bound to this manager, then registers with
     * the hub's UInfoEntry, the chat service and the download manager. sessionMgr, pubOpMgr and
     * the handlers are created only here; setSession later rebuilds the other helpers but keeps
     * these.
     */
    public PubMgr(PubManager client) {
        this.client = client;
        // 添加消息处理类
        initHandlers();

        voicePlayer = new VoiceMailEngine(this);
        msgStore = new MessageCache(this);
        protoHandler = new MessageRouter(this);
        chatStateSync = new PubOffLineMsgHelper(this);
        pubSync = new HistoryMsgHelper(this);

        sessionMgr = new MessageProcessor(this);
        pubOpMgr = new PubInfoHelper(this);

        loginMgr = UInfoEntry.getInstance(this.client.getHub());
        loginMgr.addListener(this);

        // 设置聊天监听
        PubChatService.getInstance().setListener(this);
        // 下载管理监听
        PubDownloadManager.getInstance().setHost(this);
    }

    /**
     * 设置pubUid和appId，创建或者打开数据库，完成后设置database状态为ready并通知界面。
     * uid发生变化时先清理状态并重建各个管理类。
     *
     * @param pubUid
     * @param pubAppId
     */
    public void setSession(long pubUid, short pubAppId) {
        try {
            // The comparison uses the fields set by setPubUid and setAppId; setSession itself
            // never stores its arguments. Example: stored 1001/3, call (1001, 3) does nothing;
            // call (1002, 3) clears state and reopens; a call with uid 0 always proceeds.
            if (pubUid == 0 || this.pubUid != pubUid || this.pubAppId != pubAppId) {// 如果是第一次运行，或者发现与上次不同的pubUid或者appId，表示需要重新设置session了
                // Only a move from a nonzero uid to a different one clears and rebuilds; a change
                // in appId alone, or a first call while the stored uid is 0, just reopens the
                // database.
                if (this.pubUid != 0 && this.pubUid != pubUid) { // 前后uid不一致，重新创建各个管理类
                    // clearState releases the PubChatService and PubDownloadManager singletons, so the
                    // listener registrations below come after it.
                    clearState();
                    voicePlayer = new VoiceMailEngine(this);
                    msgStore = new MessageCache(this);
                    protoHandler = new MessageRouter(this);
                    chatStateSync = new PubOffLineMsgHelper(this);
                    pubSync = new HistoryMsgHelper(this);

                    PubChatService.getInstance().setListener(this);
                    PubDownloadManager.getInstance().setHost(this);
                }

                // clearState released the PubDBService instance, so the context is set again
                // before the database for this uid and appId is created.
                PubDBService.getInstance().setContext(client.getContext());
                PubDBService.getInstance().createDatabase(pubUid, pubAppId);
                // ready turns true only after createDatabase returns; if it throws, the catch
                // below skips this line and onReady is not posted.
                ready.set(true);

                // onReady is posted so the listener runs on the PubWorker thread, not on the
                // caller's thread.
                PubWorker.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        client.getListener().onReady();
                    }
                });
            }
        } catch (Exception ex) {
            // Failures are only printed; the caller gets no error value.
            ex.printStackTrace();
        }
    }

    public void setLoginUid(long uid) {
        loginMgr.login(uid);
    }

    /**
     * 清理状态
     */
    public void clearState() {
        // Stops the voice engine and empties the message cache before the singletons are released.
        // After ready is cleared, the ready-guarded queries return their empty results until
        // setSession runs again, and clearing syncStamps means addSyncReadItem no longer filters
        // against earlier pushes.
        voicePlayer.release();
        msgStore.clearCaches();// 清理消息
        PubDownloadManager.destroy();
        PubChatService.releaseInstance();
        PubWorker.getInstance().release();
        PubDBService.releaseInstance();
        PubPrefs.releaseInstance();
        ready.set(false);
        syncStamps.clear();
    }

    /**
     * 设置网络类型，wifi&2g&3g
     *
     * @param type
     */
    public void setNetworkType(int type) {
        getClient().getHub().onNetChange(type);
    }

    /**
     * True only in hub statuses 7 (kicked) and 8 (logged off); every caller reads true as offline.
     */
    public boolean isOnline(){
        return getClient().getHub().getState() == 7 || getClient().getHub().getState() == 8;
    }

    public void setLastSStamp(long sTs){
        synchronized (this){
            lastSStamp = sTs;
        }
    }

    public long getSStamp(long sTs){
        // The hub maps the incoming value first; the monotonic check below works on the mapped
        // value.
        sTs = getClient().getHub().lookupCid(sTs);
        // 和上次的时间戳比较，保证时间戳单调递增。
        if(lastSStamp != 0 && sTs < lastSStamp){
            PubLog.info("PubMgr.getSStamp, sstamp < mLastSStamp, sstamp="+sTs+", lastSStamp="+lastSStamp);
            sTs = lastSStamp + 10;
        }
        setLastSStamp(sTs);
        return sTs;
    }

    public PubOffLineMsgHelper getChatStateSync() {
        return chatStateSync;
    }

    public HistoryMsgHelper getPubSync() {
        return pubSync;
    }

    public MessageProcessor getSessionMgrHistory() {
        return sessionMgr;
    }

    public PubInfoHelper getPubOpMgr() {
        return pubOpMgr;
    }

    /**
     * 发送公众号消息入口
     *
     * @param msg
     * @return 13：账号无效，10：未知的消息类型，否则为处理类的结果
     */
    public int dispatchMsg(PubMessage msg) {
        // Either a message without a public-account uid or no logged-in uid returns 13 before any
        // handler is looked up.
        if (msg.pubUid == 0 || LoginSession.getInstance().getUid() == 0) {
            return 13;
        }
        // Handlers are keyed by msgType as registered in initHandlers; a type with no entry
        // returns 10.
        if (handlers.get(msg.msgType) != null) {
            return handlers.get(msg.msgType).sendMessage(msg);
        } else {
            return 10;
        }
    }

    private void initHandlers() {
        // Registers fourteen handlers covering types 1 through 13 plus 100. Stored messages of
        // type 100 are decoded by decodePubMsg on the read paths before conversion. A second put
        // for the same key would replace the earlier handler.
        handlers.put(1, new TextMsgSwitch(this));
        handlers.put(2, new AudioMsgSwitch(this));
        handlers.put(4, new ImageMsgSwitch(this));
        handlers.put(6, new LinkMsgSwitch(this));
        handlers.put(7, new MultiLinkMsgSwitch(this));
        handlers.put(9, new GPSMsgSwitch(this));
        handlers.put(11, new EmotionMsgSwitch(this));
        handlers.put(8, new FileMsgSwitch(this));
        handlers.put(12, new EventMsgSwitch(this));
        handlers.put(5, new CalendarMsgSwitch(this));
        handlers.put(10, new VCardMsgSwitch(this));
        handlers.put(13, new CustomMsgSwitch(this));
        handlers.put(3, new VideoMsgSwitch(this));
        handlers.put(100, new UnknownMsgSwitch(this));
    }

    /**
     * 创建各类文件的目录
     *
     * @param dir
     * @param uid
     */
    public void initDirs(String dir, long uid) {
        boolean ret=false;
        // Each folder is rebuilt when it is still null or when uid differs from the stored pubUid,
        // which initDirs never updates. Example: dir "/data/x", uid 42 gives voiceDir
        // "/data/x/42/" directly under dir, and imgDir "/data/x/img/42/".
        if (voiceDir == null || this.pubUid != uid) {
            voiceDir = dir + File.separator + uid + File.separator;
            File voiceDirFile = new File(voiceDir);
            if (!voiceDirFile.exists()) {
                // The result of mkdirs is not checked; a folder that cannot be created is still
                // stored as the path.
                voiceDirFile.mkdirs();
            }
            // hideFromGallery is applied to the voice, image and video folders, but not to the vm
            // or file folders.
            FileUtils.hideFromGallery(voiceDir);
            // ret records that at least one folder was set in this call; it controls the watch at
            // the end.
            ret=true;
        }
        if (this.imgDir == null || this.pubUid != uid) {
            this.imgDir = dir + "/img/" + uid + "/";
            File dirFile = new File(this.imgDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            FileUtils.hideFromGallery(this.imgDir);
            ret=true;
        }

        if (this.vmDir == null || this.pubUid != uid) {
            this.vmDir = dir + "/vm/" + uid + "/";
            File dirFile = new File(this.vmDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            ret=true;
        }

        if (this.videoDir == null || this.pubUid != uid) {
            this.videoDir = dir + "/video/" + uid + "/";
            File dirFile = new File(this.videoDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            FileUtils.hideFromGallery(this.videoDir);
            ret=true;
        }
        if (this.fileDir == null || this.pubUid != uid) {
            this.fileDir = dir + "/file/" + uid + "/";
            File dirFile = new File(this.fileDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            ret=true;
        }

        // The watch covers only voiceDir, and only when at least one directory was set in this
        // call.
        if(ret) {
            FileWatcher.getInstance().watch(voiceDir);
        }
    }

    public String getVoiceDir() {
        return voiceDir;
    }

    // 返回公众号的UID，即登录的UID。
    public long getPubUid() {
        return pubUid;
    }

    public void setPubUid(long uid) {
        // The stored uid is used by setSession's comparison, by initDirs, as fromUid in outgoing
        // packets and as the msgId that sendPubMsg passes to sendProto.
        pubUid = uid;
    }

    public void setAppId(short appId) {
        pubAppId = appId;
    }

    /**
     * 发pub消息
     *
     * @param pubInfo
     * @param payload
     */
    public void sendPubMsg(PubInfo pubInfo, byte[] payload) {
        // fromUid is this manager's own uid, while the packet's pubUid comes from pubInfo. The
        // marshalled bytes are sent and then cached under msgUuid with the current time; the last
        // cache argument is 2 here and 1 in sendKfPubMsg.
        PPubMsg packet = new PPubMsg();
        packet.setAppId(LoginSession.getInstance().getPort());
        packet.setVersion((byte) 1);
        packet.setMsgUuid(pubInfo.msgUuid);
        packet.setFromUid(getPubUid());
        packet.setFromName(pubInfo.fromName);
        packet.setCts(pubInfo.cts);
        packet.setType(pubInfo.msgType);
        packet.setPubUid(pubInfo.pubUid);
        packet.setReserved(0L); // 保留字段，目前设置为0
        packet.setOpType((byte) 1); // 消息大类
        packet.setExtension(pubInfo.extension);
        packet.setMessage(payload);
        byte[] buf = packet.marshall();
        sendProto((short) 410, pubUid, buf);
        // The cached entry is removed by onSendMsgRes on success or on rescode 1000; other results
        // leave it in place.
        msgStore.addMessage(pubInfo.msgUuid, pubInfo.msgType, System.currentTimeMillis(), buf, 2);
        // The PubResendTask is created and posted on the first send only; later sends find
        // syncTask already set and skip this step.
        if (syncTask == null) {
            this.syncTask = new PubResendTask(this);
            TaskScheduler.getInstance().post(syncTask);
        }
    }

    public void sendKfPubMsg(PubInfo pubInfo, byte[] payload) {
        // Differs from sendPubMsg in using PPubKFMsg, carrying toUid and caching with 1 as the
        // last argument; it is sent with the same type 410 and resend task.
        PPubKFMsg packet = new PPubKFMsg();
        packet.setAppId(LoginSession.getInstance().getPort());
        packet.setVersion((byte) 1);
        packet.setMsgUuid(pubInfo.msgUuid);
        packet.setFromUid(getPubUid());
        packet.setFromName(pubInfo.fromName);
        packet.setCts(pubInfo.cts);
        packet.setPubUid(pubInfo.pubUid);
        packet.setType(pubInfo.msgType);
        packet.setToUid(pubInfo.toUid);
        packet.setOpType((byte) 1); // 消息大类
        packet.setExtension(pubInfo.extension);
        packet.setReserved(0L); // 保留字段，目前设置为0
        packet.setMessage(payload);
        byte[] buf = packet.marshall();
        sendProto((short) 410, pubUid, buf);
        msgStore.addMessage(pubInfo.msgUuid, pubInfo.msgType, System.currentTimeMillis(), buf, 1);
        if (syncTask == null) {
            this.syncTask = new PubResendTask(this);
            TaskScheduler.getInstance().post(syncTask);
        }
    }

    /**
     * 接收发送消息结果
     *
     * @param msgUuid
     * @param rescode
     */
    public void onSendMsgRes(String msgUuid, long msgId, long ats, int rescode, byte devtype) {
        PubLog.info("PubMgr.onSendMsgRes, rescode=" + rescode + ", msgUuid=" + msgUuid + ", msgId=" + msgId + ", cts="
                + ats + ", devType=" + (int) devtype);
        // Any nonzero rescode goes to handleSendFailed, which acts only on 1000; other codes leave
        // the cache entry and stored row as they were.
        if (rescode != 0) {
            handleSendFailed(rescode, msgUuid);
        } else {
            msgStore.removeCache(msgUuid); // 清除msg cache
            // A message still waiting in the pending batch reaches the screen after this
            // acknowledgement's state: it goes there acknowledged.
            synchronized (pendingLock) {
                // The loop does not stop at the first match, so every pending entry with this uuid
                // is set to status 5.
                for (PubMessage pending : pendingMsgs) {
                    if (msgUuid.equals(pending.msgUuid)) {
                        pending.msgStatus = 5;
                    }
                }
            }
            // The row is read synchronously on the caller's thread; a missing row means no report,
            // save or state task is posted.
            PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(msgUuid);
            if (msgInfo != null) {
                // Success stores the server msgId with status 5 and flag 3. PubSendStateTask is built
                // after the update, so it carries status 5.
                msgInfo.msgId = msgId;
                msgInfo.msgStatus = 5;
                msgInfo.flag = 3;
                // The report, save and state tasks are posted to PubWorker in that order, each
                // carrying the updated msgInfo.
                ReportRunnable reportRunnable = new ReportRunnable(msgInfo);
                PubWorker.getInstance().post(reportRunnable);
                saveMsgToDb(msgInfo);
                PubSendStateTask ackTask = new PubSendStateTask(this, msgUuid, msgInfo.msgStatus, msgInfo.localStamp);
                PubWorker.getInstance().post(ackTask);
            }
        }
    }

    /**
     * 接收发送客服消息结果
     *
     * @param msgUuid
     * @param rescode
     */
    public void onSendMsgKFRes(String msgUuid, long msgId, long ats, int rescode, byte devType) {
        // Same flow as onSendMsgRes, except that pendingMsgs is not touched, so a pending message
        // keeps the status it had when it was queued.
        PubLog.info("PubMgr.onSendMsgKFRes, rescode=" + rescode + ", msgUuid=" + msgUuid + ", msgId=" + msgId
                + ", cts=" + ats + ", devType=" + (int) devType);
        if (rescode != 0) {
            handleSendFailed(rescode, msgUuid);
        } else {
            msgStore.removeCache(msgUuid); // 清除msg cache
            PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(msgUuid);
            if (msgInfo != null) {
                msgInfo.msgId = msgId;
                msgInfo.msgStatus = 5;
                msgInfo.flag = 3;
                ReportRunnable reportRunnable = new ReportRunnable(msgInfo);
                PubWorker.getInstance().post(reportRunnable);
                saveMsgToDb(msgInfo);
                PubSendStateTask ackTask = new PubSendStateTask(this, msgUuid, msgInfo.msgStatus, msgInfo.localStamp);
                PubWorker.getInstance().post(ackTask);
            }
        }
    }

    private void handleSendFailed(int rescode, String msgUuid){
        // Only rescode 1000 is handled: the send is recorded as an event, the cache entry dropped
        // and the row stored with status 1000 and flag 2. Every other nonzero code returns without
        // any change.
        if (rescode == 1000) {
            TimingTracker.recordEvent("sender", "cmid", msgUuid);
            msgStore.removeCache(msgUuid); // 消息cache里移除
            PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(msgUuid);
            if (msgInfo != null) {
                msgInfo.msgStatus = 1000;
                msgInfo.flag = 2;
                ReportRunnable reportRunnable = new ReportRunnable(msgInfo);
                PubWorker.getInstance().post(reportRunnable);
                saveMsgToDb(msgInfo);
                PubSendStateTask ackTask = new PubSendStateTask(this, msgUuid, msgInfo.msgStatus, msgInfo.localStamp);
                PubWorker.getInstance().post(ackTask);
            }
        }
    }

    public void checkMsgStatus(PubMsgInfo msgInfo) {
        // Updates msgStatus in place, checking in order: event type 12 always becomes 9; own
        // messages with dir 0 stay unchanged; status 7 becomes 9 when the chat is open or the
        // synced read stamp has reached the message.
        if (msgInfo.msgType == 12) {
            // 如果是事件类型
            msgInfo.msgStatus = 9;
            PubLog.info("PubMgr.checkMsgStatus, chatid=" + msgInfo.pubUid + ", is Event msg.");
            return;
        }
        if (msgInfo.dir == 0) {
            // 如果是发送方是自己
            PubLog.info("PubMgr.checkMsgStatus, chatid=" + msgInfo.pubUid + ", is send msg.");
            return;
        }
        // 如果正在和这个聊，则标记为已读
        if (PubChatService.getInstance().isInChat(msgInfo.pubUid, msgInfo.peerUid)) {
            // An open chat with a status other than 7 does not return here and falls through to
            // the database check.
            if (msgInfo.msgStatus == 7) {
                msgInfo.msgStatus = 9;
                PubLog.info("PubMgr.checkMsgStatus, chatid=" + msgInfo.pubUid + ", in chat.");
                return;
            }
        }
        // db还未准备好，不做标记
        if (!ready.get()) {
            PubLog.info("PubMgr.checkMsgStatus, chatid=" + msgInfo.pubUid + ", db is not ready.");
            return;
        }
        // 如果同步过来的已读时间戳不早于消息时间，标记为已读
        try {
            // A null sync-read DAO or any lookup failure ends in the catch below and leaves the
            // status as it was.
            PubSyncReadItem readItem = PubDBService.getInstance().getSyncReadDao().getSyncItem(msgInfo.pubUid, msgInfo.peerUid, msgInfo.chatType);
            if (readItem != null) {
                // The stamp comparison includes equality. Example: stamp 2000 with rstamp 2000
                // marks it read; rstamp 1999 leaves status 7.
                if (readItem.rstamp >= msgInfo.stamp) {
                    if (msgInfo.msgStatus == 7) {
                        PubLog.info("PubMgr.checkMsgStatus, msg had read in the other device, chatid=" + msgInfo.pubUid
                                + ", stamp=" + msgInfo.stamp + ", readStamp=" + readItem.rstamp);
                        msgInfo.msgStatus = 9;
                    }
                }
            }
        } catch (Exception ex) {
            PubLog.debug("PubMgr.checkMsgStatus, ex=" + ex.getMessage());
        }
    }

    /**
     * 当接收到公众号的消息
     */
    public void onPubMsgRecv(long msgid, final long sstamp, final long cts, final long bizId, short bizType, short menuId,
                             final String cmsgid, final byte[] payload) {
        // Only sstamp, bizId, cmsgid and payload reach the listener; msgid, cts, bizType and
        // menuId are not passed on.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                client.getListener().onPubMsg(sstamp, bizId, cmsgid, payload);
            }
        });
    }

    /**
     * 通知有消息
     */
    public void notifyPubMsg(final int chatId, final long min_ts, final String data, final long msg_count) {
        // The listener always gets 5 as its first argument with data and msg_count; chatId and
        // min_ts are not forwarded.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                client.getListener().onNewMsgNotify(5, data, msg_count);
            }
        });
    }

    public void onRecvMsg(PubMsgInfo msgInfo) {
        // 检测消息的状态，标记已读等
        checkMsgStatus(msgInfo);
        PubMessageHandler handler = handlers.get(msgInfo.msgType);
        if (handler != null)
            handler.onRecvMessage(msgInfo);
        else
            PubLog.debug("PubMgr.onRecvMsg, unknow msg type, type = " + msgInfo.msgType);
    }

    /**
     * 获取当前录音状态
     */
    public int getVoiceStatus() {
        // Returns the engine's getPosition value, or 0 when no engine exists.
        if (voicePlayer != null)
            return voicePlayer.getPosition();

        return 0;
    }

    public void ackMsg(long rpMid,long chatId, int msgStatus) {
        ArrayList<Long> msgIdList = new ArrayList<>();
        msgIdList.add(rpMid);
        // Status 3 sets bUnread, which is passed as the read argument and so sets message category
        // 2. Example: status 3 with chatId equal to the own uid leads, after a random delay, to
        // ackSyncPubMsgs with read true; other statuses ack at once with read false.
        boolean bUnread = msgStatus == 3 ? true : false;
        if (bUnread) {
            ackMsgDelay(chatId, msgIdList, bUnread);
        } else if (chatId == getPubUid()) {
            ackSyncPubMsgs(msgIdList, bUnread);
        } else {
            ackPubMsgs(msgIdList, bUnread);
        }
    }

    private void ackMsgDelay(long openId, ArrayList<Long> msgIdList , boolean read){
        // nextFloat is in [0, 1), so the delay is 0 to 2999 ms after truncation; 0.5 gives 1500
        // ms.
        int delay = (int) (new Random().nextFloat() * 3000);
        PubLog.info("PubMgr.ackMsgDelay, sender="+openId+",msgId="+msgIdList.get(0)+",delay="+delay);
        Runnable callBack = new Runnable() {
            @Override
            public void run() {
                // The uid comparison runs when the callback fires, so it uses the uid stored at
                // that moment.
                if (openId == PubMgr.this.getPubUid()) {
                    PubMgr.this.ackSyncPubMsgs(msgIdList,read);
                } else {
                    PubMgr.this.ackPubMsgs(msgIdList,read);
                }
            }
        };

        // With a Looper on the calling thread the ack is sent on that thread; otherwise it is
        // delayed on PubWorker.
        Looper looper = Looper.myLooper();
        if(looper != null){
            Handler handler = new Handler(looper);
            handler.postDelayed(callBack, delay);
        }else{
            PubWorker.getInstance().postDelayed(callBack, delay);
        }
    }

    /**
     * ack消息确认服务器
     *
     * @param msgIdList
     */
    public void ackPubMsgs(ArrayList<Long> msgIdList, boolean read) {
        // Synchronized on this manager, the same monitor used by ackSyncPubMsgs, setLastSStamp and
        // the synchronized listener methods, so acks are built one at a time.
        synchronized (this) {
            PubLog.info("PubMgr.ackPubMsgs, len="+msgIdList.size());
            PPubAckMsgs ackMsgs = new PPubAckMsgs();
            ackMsgs.setAppId(LoginSession.getInstance().getPort());
            ackMsgs.setDeviceType((byte) 1);
            ackMsgs.setUid(LoginSession.getInstance().getUid());
            // Category is set to 2 only for read acks; otherwise the packet keeps its own default.
            if (true == read) {
                ackMsgs.setMsgCategory((byte) 2);
            }
            long[] msgIds = new long[msgIdList.size()];
            for (int i = 0; i < msgIdList.size(); i++) {
                msgIds[i] = msgIdList.get(i);
            }
            ackMsgs.setMsgIds(msgIds);
            // Unlike sendPubMsg, the logged-in uid from LoginSession is passed as the msgId here.
            sendProto((short) 410, LoginSession.getInstance().getUid(), ackMsgs.marshall());
        }
    }

    /**
     * 自己发送消息处理回执
     *
     * @param msgIdList
     */
    public void ackSyncPubMsgs(ArrayList<Long> msgIdList, boolean read) {
        synchronized (this) {
            PubLog.info("PubMgr.ackSyncPubMsgs, len="+msgIdList.size());
            // Same layout as ackPubMsgs but with PPubAckSyncMsgs; ackMsg picks it when the chat id
            // equals the own uid.
            PPubAckSyncMsgs ackMsgs = new PPubAckSyncMsgs();
            ackMsgs.setAppId(LoginSession.getInstance().getPort());
            ackMsgs.setDeviceType((byte) 1);
            ackMsgs.setUid(LoginSession.getInstance().getUid());
            if (true == read) {
                ackMsgs.setMsgCategory((byte) 2);
            }
            long[] msgIds = new long[msgIdList.size()];
            for (int i = 0; i < msgIdList.size(); i++) {
                msgIds[i] = msgIdList.get(i);
            }
            ackMsgs.setMsgIds(msgIds);
            sendProto((short) 410, LoginSession.getInstance().getUid(), ackMsgs.marshall());
        }
    }

    public int getAccountState() {
        return getClient().getHub().getSessionState();
    }

    /**
     * 收到公众号同步的已读信息
     *
     * @param syncRead
     * @return 处理的条目数
     */
    public int onPubSyncRead(SyncRead syncRead, boolean batch) {
        // 空消息
        if(syncRead.getSyncReadItems() == null || syncRead.getSyncReadItems().length == 0){
            // With no items, or with the database not ready, nothing is stored; a batch call
            // instead asks chatStateSync to pull the latest offline state again, and the method
            // returns 0.
            if (batch) {
                chatStateSync.pullOffLineLatest(getPubUid());
            }
        }else {
            // db没准备好，需要重新拉一次记录
            if (!ready.get()) {
                if (batch) {
                    chatStateSync.pullOffLineLatest(getPubUid());
                }
            } else {
                ArrayList<PubSyncReadItem> items = new ArrayList<PubSyncReadItem>();
                for (int i = 0; i < syncRead.getSyncReadItems().length; i++) {
                    byte[] bb = syncRead.getSyncReadItems()[i];
                    // Null or empty raw entries are skipped without being counted.
                    if (bb == null || bb.length == 0) {
                        continue;
                    }

                    SyncReadItem item = new SyncReadItem();
                    item.unmarshall(bb);
                    PubSyncReadItem tmp = new PubSyncReadItem();
                    tmp.pubUid = item.getChatId();
                    // The incoming type is mapped: 1 becomes 2, any other value becomes 1.
                    if (item.getType() == 1) {
                        tmp.type = 2;
                    } else {
                        tmp.type = 1;
                    }
                    tmp.peerUid = item.getPeerUid();
                    tmp.peerAppId = item.getPeerAppId();
                    tmp.rstamp = item.getStamp();

                    if (!tmp.isValid()) {
                        PubLog.debug("PubMgr.onPPubSyncRead, stamp == 0, item=" + tmp.toString());
                        continue;
                    }
                    // contains and indexOf rely on PubSyncReadItem.equals; duplicates keep the
                    // largest rstamp. Example: rstamp 100 then 150 for one chat leaves 150, and
                    // 150 then 100 also leaves 150.
                    if (items.contains(tmp)) {// 有重复条目，取rstamp值最大的
                        PubSyncReadItem old = items.get(items.indexOf(tmp));
                        if (old != null && old.rstamp < tmp.rstamp) {
                            PubLog.info("PubMgr.onPPubSyncRead,duplcate info, old/new rstamp=" + old.rstamp + "/" + tmp.rstamp
                                    + ",tmp=" + tmp.toString());
                            old.rstamp = tmp.rstamp;
                        }
                    } else {
                        items.add(tmp);
                        PubLog.info("PubMgr.onPPubSyncRead, item=" + tmp.toString() + ", peerAppid=" + (int) item.getPeerAppId());
                    }
                }
                // The returned count is the number of distinct valid items; it is returned right
                // after posting, before BatchSyncTask has stored them.
                BatchSyncTask syncTask = new BatchSyncTask(this, items, batch);
                PubWorker.getInstance().post(syncTask);
                return items.size();
            }
        }
        return 0;
    }

    public void syncRead() {
        // Needs both the ready flag and a sync-read DAO; syncCurrentChat runs on the caller's
        // thread before the task is posted.
        if (ready.get() && PubDBService.getInstance().getSyncReadDao() != null) {
            PubChatService.getInstance().syncCurrentChat();
            PubSyncReadTask syncTask = new PubSyncReadTask(this);
            PubWorker.getInstance().post(syncTask);
        }
    }

    /**
     * 收到同步过来的已读信息
     *
     * @param data
     */
    public void onSyncReadPush(byte[] data) {
        SyncRead syncRead = new SyncRead();
        syncRead.unmarshall(data);

        ArrayList<PubSyncReadItem> items = new ArrayList<PubSyncReadItem>();
        for (int i = 0; i < syncRead.getSyncReadItems().length; i++) {
            byte[] bb = syncRead.getSyncReadItems()[i];
            SyncReadItem tmp = new SyncReadItem();
            tmp.unmarshall(bb);
            PubSyncReadItem item = new PubSyncReadItem();
            item.pubUid = tmp.getChatId();
            // The raw type is copied first and then replaced by the mapping below, so only 1 or 2
            // is kept.
            item.type = tmp.getType();
            item.peerUid = tmp.getPeerUid();
            if (tmp.getType() == 1) {
                item.type = 2;
            } else {
                item.type = 1;
            }
            // The pushed stamp goes into lstamp here, whereas onPubSyncRead stores it as rstamp.
            item.lstamp = tmp.getStamp();
            items.add(item);

            // 更新同步时间戳
            putSyncStamp(item.pubUid, item.peerUid, item.type, item.lstamp);
        }
        // When chatStateSync does not allow a pull, the pushed items are passed to
        // BatchDeleteSyncReadTask; otherwise only the stamps above are recorded.
        if(!chatStateSync.isPullAllowed()) {
            BatchDeleteSyncReadTask syncTask = new BatchDeleteSyncReadTask(items);
            PubWorker.getInstance().post(syncTask);
        }
    }

    public void addSyncReadItem(final long chatId, final long peerUid) {
        if (PubDBService.getInstance().getChatDao() != null) {
            // Builds the item from the chat row: type from sessionType, lstamp from the chat's
            // cts. All lookups run on the caller's thread.
            PubChatListInfo chatInfo = PubDBService.getInstance().getChatDao().getChat(chatId, peerUid);
            if (chatInfo != null && PubDBService.getInstance().getSyncReadDao() != null) {
                PubSyncReadItem item = new PubSyncReadItem();
                item.pubUid = chatId;
                item.type = chatInfo.sessionType;
                item.peerUid = peerUid;
                item.lstamp = chatInfo.cts;
                // 如果db中存在且不比当前早，则不需要更新，否则把rstamp带上
                PubSyncReadItem storedItem = PubDBService.getInstance().getSyncReadDao().getSyncItem(item.pubUid, item.peerUid, item.type);
                if (storedItem != null) {
                    // A stored item that is already as new returns early; an older one lends its
                    // rstamp. Example: chat cts 3000, stored lstamp 2500 keeps the stored rstamp
                    // and continues.
                    if (storedItem.lstamp >= item.lstamp) {
                        return;
                    } else {
                        item.rstamp = storedItem.rstamp;
                    }
                }

                // 与最近的同步时间戳再比较一次
                long lastSyncTime = getSyncStamp(item.pubUid, item.peerUid, item.type);
                // A recorded push stamp at or after the local stamp blocks the item. Example:
                // lstamp 3000 with sync stamp 3000 is skipped; with 2900 it is posted as a
                // SyncItemTask.
                if (lastSyncTime != 0 && item.lstamp <= lastSyncTime) {
                    PubLog.info("PubMgr.addSyncReadItem, dont add item, lstamp < lastSyncTS");
                } else {
                    PubLog.info("PubMgr.addSyncReadItem, item=" + item.toString());
                    SyncItemTask task = new SyncItemTask(item);
                    PubWorker.getInstance().post(task);
                }
            }
        }
    }

    public void putSyncStamp(long pubUid, long peerUid, int type, long synctime) {
        // Keys look like "10_20_1" for pubUid 10, peerUid 20, type 1; an existing key only moves
        // forward, so a smaller synctime is ignored.
        synchronized (syncStamps) {
            String key = Long.toString(pubUid) + "_" + Long.toString(peerUid) + "_" + Integer.toString(type);
            if (syncStamps.containsKey(key)) {
                if (syncStamps.get(key) < synctime) {
                    syncStamps.put(key, synctime);
                }
            } else {
                syncStamps.put(key, synctime);
            }
        }
    }

    public long getSyncStamp(long pubUid, long peerUid, int type) {
        synchronized (syncStamps) {
            // Returns 0 for an unknown key, which addSyncReadItem reads as no recorded push.
            long synctime = 0;
            String key = Long.toString(pubUid) + "_" + Long.toString(peerUid) + "_" + Integer.toString(type);
            if (syncStamps.containsKey(key)) {
                synctime = syncStamps.get(key);
            }
            return synctime;
        }
    }

    /**
     * 开始录音
     *
     * @param params
     * @return 0：成功，17：没有录音权限，11：录音引擎不可用
     */
    public int startVoiceRecord(FileCallback params) {
        // The permission check runs before the engine check, so a missing permission returns 17
        // even with no engine.
        if (!PermissionChecker.hasRecordAudioPermission(getClient().getContext())){
           return 17;
        }
        if (voicePlayer != null) {
            // Each recording is named with a new random UUID inside voiceDir, so each gets its own
            // file.
            String filePath = voiceDir + genUuid() + ".amr";
            voicePlayer.startRecord(filePath, params);
            return 0;
        }
        return 11;
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (voicePlayer != null)
            voicePlayer.stopRecord();
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        if (voicePlayer != null)
            voicePlayer.cancelRecord();
    }

    /**
     * 播放指定的录音文件
     * 
     * @param filePath
     * @param callback
     */
    public void playVoiceMail(String filePath, MediaPlayerListener callback) {
        if (voicePlayer != null) {
            PubLog.info("PubMgr.playVoiceMail, file=" + filePath);
            // The third argument to playMedia is always 0 from this method.
            voicePlayer.playMedia(filePath, callback,0);
        }
    }

    public void stopVoicePlay() {
        if (voicePlayer != null) {
            voicePlayer.stopPlay();
        }
    }

    /**
     * 切换引擎的mute和扬声器状态
     * 
     * @param speaker
     * @param complete
     */
    public void setSpeakerMode(boolean speaker, boolean complete) {
        if (voicePlayer != null) {
            voicePlayer.switchSpeaker(speaker, complete);
        }
    }

    /**
     * 刷新公众号消息
     *
     * @param oldMsgUuid
     */
    public void refreshPubMsg(final String oldMsgUuid) {
        // Only delegates to loadPubMsg with the same uuid.
        loadPubMsg(oldMsgUuid);
    }

    public void loadPubMsg(final String msgUuid) {
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs on PubWorker; the message is marked clicked before it is read back.
                if (PubDBService.getInstance().getMsgDao() != null) {
                    PubDBService.getInstance().getMsgDao().markMsgClicked(msgUuid);
                    PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(msgUuid);
                    PubChatListInfo chatInfo = null;
                    if (msgInfo != null) {
                        chatInfo = PubDBService.getInstance().getChatDao().getChat(msgInfo.pubUid, msgInfo.peerUid);
                        // 只处理会话中最后一条消息就是该消息的情况
                        if (chatInfo != null && msgUuid.equals(chatInfo.msgUuid)) {
                            if (chatInfo.status == 9
                                    || chatInfo.status == 7) {
                                chatInfo.status = 11;
                                PubDBService.getInstance().getChatDao().addChat(chatInfo);
                                ArrayList<ChatChange> changeList = new ArrayList<ChatChange>();
                                changeList.add(MessageCodec.toInMessage(chatInfo));
                                client.getListener().onChatsChanged(changeList);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取chat详细信息
     * 
     * @param peerUid 会话对面的uid
     */
    public PubInfoItem getPubInfo(long peerUid) {
        // Returns null, not an empty item, while the database is not ready.
        if (ready.get() && PubDBService.getInstance().getPubInfoDao() != null) {
            return PubDBService.getInstance().getPubInfoDao().getPubInfo(peerUid);
        }
        return null;
    }

    public void pullPubInfo(long peerId) {
        // Passes the hub port as the app id along with the session token.
        getPubOpMgr().pullPubInfo(peerId, getPubUid(), getClient().getHub().getPort(), LoginSession.getInstance().getToken());
    }

    public void subscribePub(long peerId) {
        getPubOpMgr().subscribePub(peerId);
    }

    public void unsubscribePub(long peerId) {
        getPubOpMgr().unsubscribePub(peerId);
    }

    public void starPub(long peerUid) {
        getPubOpMgr().starPub(peerUid);
    }

    public void unstarPub(long peerUid) {
        getPubOpMgr().unstarPub(peerUid);
    }

    public ArrayList<PubCacheEntry> getChatListByType(int chatType) {
        // Returns null before the database is ready and the DAO's result afterwards, so callers
        // can tell the two cases apart.
        if (ready.get() && PubDBService.getInstance().getCacheDao() != null) {
            return PubDBService.getInstance().getCacheDao().getSubscribesByType(chatType);
        }
        return null;
    }

    public void setChatMuted(long peerUid, boolean muted){
        // Muting is stored through pubOpMgr's setStoredSysPub with the muted flag.
        getPubOpMgr().setStoredSysPub(peerUid,muted);
    }

    /**
     * 刷新公众号聊天状态
     */
    public void pullSubscribeList() {
        // Always passes true, while pullSysPubList passes the caller's flag; both use the stored
        // uid.
        getPubOpMgr().pullSubscribeList(pubUid, true);
    }

    public void pullSysPubList(boolean initialized) {
        getPubOpMgr().pullSysPubList(pubUid, initialized);
    }

    /**
     * 请求聊天消息
     * 
     * @param peerUid
     */
    public ArrayList<PubPayload> getPubMenu(long peerUid) {
        // Returns null while the database is not ready.
        if (ready.get() && PubDBService.getInstance().getPayloadDao() != null) {
            return PubDBService.getInstance().getPayloadDao().getMenu(peerUid);
        }
        return null;
    }

    public void queryPubMenu(long peerUid) {
        // The app id comes from the hub port and the token from LoginSession; the byte argument is
        // always 1.
        short appId = getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        getPubOpMgr().queryPubMenu(peerUid, getPubUid(), appId, (byte) 1, token);
    }

    public void clickPubMenu(long peerUid, String text) {
        short appId = getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        getPubOpMgr().clickPubMenu(peerUid, text, getPubUid(), appId, (byte) 1, token);
    }

    /**
     * 发送指定的数据
     * 
     * @param data
     */
    public void sendRawProto(byte[] data) {
        // Wraps the given bytes unchanged, using the logged-in uid as the msgId.
        sendProto((short) 410, LoginSession.getInstance().getUid(), data);
    }

    /**
     * 封装后通过hub发送
     */
    void sendProto(short msgType, long msgId, byte[] payload) {
        // Every call in this class passes 410 as msgType; msgId carries a uid, either this
        // manager's or the logged-in one, not a message id.
        PushMessage msg = new PushMessage();
        msg.setAppId(LoginSession.getInstance().getPort());
        msg.msgType = msgType;
        msg.msgId = msgId;
        msg.payload = payload;
        client.getHub().sendProto(msg.marshall());
    }

    public PubManager getClient() {
        return this.client;
    }

    public MessageCache getMsgStore() {
        return msgStore;
    }

    public String genUuid() {
        return UUID.randomUUID().toString();
    }

    public void setLastServerTime(long timestamp) {
    	lastServerTime = timestamp;
	}

    public long getLastServerTime() {
        return lastServerTime;
    }

    public boolean isNearServerTime(long timestamp){
        // Both bounds are strict. Example: last server time 10000 accepts 9901 to 10099 and
        // rejects 9900 and 10100.
        return getLastServerTime() != 0 && timestamp < getLastServerTime() + 100 && timestamp > getLastServerTime() - 100;
    }

    /**
     * 没有chatlist版本时拉取chatlist
     *
     * @param uid
     * @return 是否发起了拉取
     */
    private boolean queryChatlistIfNeeded(long uid) {
        boolean needQuery;
        // The version key is written only by onChatlistLoaded when a non-empty list arrives; while
        // it is absent, every login posts a new pull.
        String chatListVersion = PubPrefs.getInstance().getString("pub_chatlist_version", null);
        if (chatListVersion != null) {
            needQuery = false;
        } else {
            short appId = LoginSession.getInstance().getPort();
            // The token passed to the pull is the IMEI from LoginSession, not the session token.
            String token = LoginSession.getInstance().getImei();
            PullPubChatListTask syncTask = new PullPubChatListTask(PubMgr.this, uid, appId, token);
            TaskScheduler.getInstance().post(syncTask);
            needQuery = true;
        }
        // onLoginRes passes this result to chatStateSync.onLogin as needSyncRead.
        return needQuery;
    }

    public void onChatlistLoaded(List<PubMsgInfo> chats){
        // The batch add is posted on ProtoWorker even for a null or empty list.
        BatchAddPubChatListTask task = new BatchAddPubChatListTask(this, chats,true);
        ProtoWorker.getInstance().post(task);

        // The version is stored as the current time in ms only for a non-empty list, so an empty
        // result leaves the next login requesting the list again.
        if(chats != null && !chats.isEmpty()) {
            long ts = System.currentTimeMillis();
            PubPrefs.commit(PubPrefs.getInstance().editString("pub_chatlist_version", Long.toString(ts)));
        }
    }

    /**
     * 保存消息
     *
     * @param msgInfo
     */
    public void saveMsgToDb(PubMsgInfo msgInfo){
        // Asynchronous: the row is not yet written when this method returns.
        SavePubMsgTask chatTask = new SavePubMsgTask(this, msgInfo);
        PubWorker.getInstance().post(chatTask);
    }

    /**
     * 按会话对消息分组后更新未读数和会话列表
     *
     * @param msgList 收到的消息
     * @param isSyncCmp 为true时结束同步
     */
    public void groupMsgByChat(ArrayList<PubMsgInfo> msgList, final boolean isSyncCmp){
        // An empty list sends no UI update; it only resets the offline sync state when isSyncCmp
        // marks the end of a sync.
        if(msgList == null || msgList.isEmpty()){
            if(isSyncCmp){
                // 空请求处理
                getChatStateSync().reset();
            }
            return;
        }
        final HashMap<Long, HashMap<Long, PubSyncRecord>> chatMap = new HashMap<>();
        for(PubMsgInfo msg : msgList){
            Long pubUid = msg.pubUid;
            Long peerUid = msg.peerUid;
            // 按chat分组，防止对一个chat产生多次更新
            if(chatMap.containsKey(pubUid) &&  chatMap.get(pubUid).containsKey(peerUid)){
                PubSyncRecord rec = chatMap.get(pubUid).get(peerUid);
                // 更新最新的消息内容
                if(rec.lastMsg.stamp < msg.stamp){
                    rec.lastMsg = null;
                    rec.lastMsg = msg;
                }
                // 需要计算未读数
                if(msg.msgStatus == 7){
                    rec.unreadCount++;
                }
            }else{
                PubSyncRecord rec = new PubSyncRecord(this);
                rec.pubUid = msg.pubUid;
                rec.peerUid = msg.peerUid;
                rec.lastMsg = msg;
                if(msg.msgStatus == 7){
                    rec.unreadCount = 1;
                }else{
                    rec.unreadCount = 0;
                }

                HashMap<Long, PubSyncRecord> cur = chatMap.get(pubUid);
                if (cur == null) {
                    cur = new HashMap<>();
                    chatMap.put(pubUid, cur);
                }
                cur.put(peerUid, rec);
            }
        }
        final HashMap<Long, Set<Long>> add1 = new HashMap<>();
        for(Map.Entry<Long, HashMap<Long, PubSyncRecord>> item : chatMap.entrySet()){
            HashMap<Long, PubSyncRecord> cur = item.getValue();
            // add1 holds the keySet of each inner map; chatMap is not changed after this, so the
            // sets stay as built.
            add1.put(item.getKey(), cur.keySet());
            for(Map.Entry<Long, PubSyncRecord> pair : cur.entrySet()){
                PubSyncRecord rec = pair.getValue();
                UpdatePubUnreadTask updateTask = new UpdatePubUnreadTask(rec.lastMsg, rec.unreadCount);
                PubWorker.getInstance().post(updateTask);
            }
        }

        // Posted after all the unread updates, so the refresh reads chat rows by the grouped keys
        // and then, for a completed sync, resets the sync state.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 刷新界面
                getClient().getListener().onChatsChanged(getChatInfosByUid(add1));
                if(isSyncCmp){
                    getChatStateSync().reset();
                }
            }
        });
    }

    /**
     * 更新某个chat后通知界面
     *
     * @param msgInfo
     */
    public void refreshChatDetail(PubMsgInfo msgInfo){
        final PubMsgInfo msg = msgInfo;
        // The reload and listener callback are handed to ConditionalUpdateTask, which is given the
        // chat key, status and stamp and decides when the callback runs.
        ConditionalUpdateTask updateTask = new ConditionalUpdateTask(msg.pubUid, msg.peerUid, msg.msgStatus, msg.stamp, new Runnable() {
            @Override
            public void run() {
                ArrayList<ChatChange> changeList = new ArrayList<ChatChange>();
                PubChatListInfo chatInfo = PubDBService.getInstance().getChatDao().getChat(msg.pubUid, msg.peerUid);
                if(chatInfo != null){
                    changeList.add(MessageCodec.toInMessage(chatInfo));
                    getClient().getListener().onChatsChanged(changeList);
                }
            }
        });
        PubWorker.getInstance().post(updateTask);
    }

    public String getImgDir(){

        return imgDir;
    }

    public String getVmDir(){
        return vmDir;
    }

    public String getFileDir(){
        return fileDir;
    }

    public boolean isInitialized(){
        return initialized;
    }

    /**
     * 通知公众号上下线
     */
    public void notifyPubStatus(final int status, final String corpId, final String pubId){
        // Runs on the caller's thread instead of being posted to PubWorker.
        getClient().getListener().onPubStatus(status, corpId, pubId);
    }

    /**
     * 离线拉取
     * @param pubAppId 公众号appId
     * @param pubUid 公众号Id
     * @param msgStamp 最大的消息Stamp
     */
    public void requestPubSync(short pubAppId, long pubUid,long msgStamp){
        // The method parameter pubUid shadows the field; the sync request uses the parameter,
        // while the broadcast pull gets both the own uid from getPubUid and the parameter.
        PubSyncRequestTask task = new PubSyncRequestTask(this, pubAppId, pubUid, msgStamp);
        PubWorker.getInstance().post(task);
        // 发起离线拉取
        PullPubBroadcastMsgTask taskp = new PullPubBroadcastMsgTask(PubMgr.this, getPubUid(), getClient().getHub().getPort(), LoginSession.getInstance().getToken(), pubUid);
        // Same 0 to 2999 ms random delay as ackMsgDelay, applied to the broadcast pull only.
        int delay = (int)(new Random().nextFloat()*3000);
        TaskScheduler.getInstance().postDelayed(taskp, delay);
    }

    /**
     * 查询历史消息
     *
     * @param pubUid 消息的公众号Id
     * @param chatId 消息所在的会话Id
     * @param beforeTS 在此时间戳之前的消息
     * @param size 最大的数量，不超过100
     * @param list 结果
     * @return 0：成功 9：数据库未准备好 100：list为空
     */
    public int getPubMsgs(long pubUid, long chatId, long beforeTS, int size, ArrayList<PubMessage> list) {
        if(!ready.get()){
            return 9;
        }
        if (list == null) {
            return 100;
        }
        long t1 = System.currentTimeMillis();
        // Sizes above 100 are capped, so 250 becomes 100; zero or negative sizes are passed on
        // unchanged.
        if(size>100){
            size = 100;
        }
        if (PubDBService.getInstance().getMsgDao() != null) {
            ArrayList<PubMsgInfo> msgList = PubDBService.getInstance().getMsgDao().getMsgs(pubUid, chatId, beforeTS, size);
            if (msgList != null && !msgList.isEmpty()) {
                for (PubMsgInfo msgInfo : msgList) {
                    // Results are appended to the caller's list without clearing it; chatId 0
                    // keeps every row, otherwise only rows whose peerUid equals chatId.
                    if (chatId == 0 || chatId == msgInfo.peerUid) {
                        if (msgInfo.msgType == 100){
                            decodePubMsg(msgInfo);
                        }
                        list.add(MessageCodec.toOutMessage(msgInfo));
                    }
                }
            }

            // Records the query time and the total message count for the logged-in uid; a missing
            // DAO skips this and returns 9.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("time", System.currentTimeMillis()-t1);
            params.put("msg_num", PubDBService.getInstance().getMessageCount(LoginSession.getInstance().getUid()));
            TimingTracker.recordEvent("plmg", params);
            return 0;
        }
        return 9;
    }

    public List<PubMessage> queryPubMsgsList(long pubUid, long chatId,long rpMsgId,long maxMsgId, int size){
        List<PubMessage> list = new ArrayList<>();
        if(!ready.get()){
            return list;
        }
        // Always returns a list, empty when the database is not ready, pubUid is not positive or
        // size is not positive; unlike getPubMsgs it neither caps size nor filters by chat.
        if(pubUid <= 0 || size <=0){
            return list;
        }
        List<PubMsgInfo> msgList = PubDBService.getInstance().getMsgDao().getPubMessages(pubUid,chatId,rpMsgId,maxMsgId,size);
        if (msgList != null && msgList.size()>0) {
            for (PubMsgInfo msgInfo : msgList) {
                if (msgInfo.msgType == 100){
                    decodePubMsg(msgInfo);
                }
                list.add(MessageCodec.toOutMessage(msgInfo));
            }
        }
       return  list;
    }

    private void decodePubMsg(PubMsgInfo msgInfo){
        // encodedContent is standard Base64 without line breaks; Android's decoder throws
        // IllegalArgumentException on malformed input, which leaves this method.
        byte[] compress = Base64.decode(msgInfo.encodedContent, Base64.NO_WRAP);
        if (compress != null) {
            // msgType is switched to originalType before decoding, so the message reports its real
            // type afterwards.
            msgInfo.msgType = msgInfo.originalType;
            // Only a failed decode is written back, with flag 4095 and a SingleMsgTask; a
            // successful decode stays in memory only.
            if (!MessageCodec.decodePayload(msgInfo, compress)) {
                msgInfo.flag = 4095;
                SingleMsgTask task = new SingleMsgTask(msgInfo);
                PubWorker.getInstance().post(task);
                saveMsgToDb(msgInfo);
            }
        }
    }

    public void reportMsgRead(long openid,long peeruid, long msgid, int pushType){
        // Passes this manager's uid, the hub port and the session token with the caller's ids.
        getPubSync().reportRead(openid, peeruid, getPubUid(), getClient().getHub().getPort(), LoginSession.getInstance().getToken(), msgid, pushType);
    }

    public void reportMsgSent(long openid,long peeruid, long msgid, int pushType){
        getPubSync().reportSent(openid, peeruid, getPubUid(), getClient().getHub().getPort(), LoginSession.getInstance().getToken(), msgid, pushType);
    }

    /**
     * 通过msgUuid查询消息
     *
     * @param msgUuid
     */
    public PubMessage getPubMsg(String msgUuid) {
        PubMessage message = null;
        // Not gated on ready, unlike getPubMsgs; returns null when the DAO is missing or no row
        // matches.
        if (PubDBService.getInstance().getMsgDao() != null) {
            PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(msgUuid);
            if (msgInfo != null) {
                if (msgInfo.msgType == 100) {
                    decodePubMsg(msgInfo);
                }
                message = MessageCodec.toOutMessage(msgInfo);
            }
        }
        return message;
    }

    /**
     * 删除msgUuid对应的消息
     * @param msgUuid
     */
    public void deletePubMsg(String msgUuid){
        // Asynchronous; the row is removed when RemoveMsgTask runs.
        RemoveMsgTask task = new RemoveMsgTask(PubMgr.this, msgUuid);
        PubWorker.getInstance().post(task);
    }

    public int getChatUnreadCount() {
        // Returns 0 before the database is ready, the same value as no unread chats.
        if (ready.get() && PubDBService.getInstance().getChatDao() != null) {
            return PubDBService.getInstance().getChatDao().getUnreadCount();
        }
        return 0;
    }

    /**
     * 获取所有聊天列表
     */
    public ArrayList<ChatChange> getChatInfos() {
        ArrayList<ChatChange> ret = null;
        // Returns null before the database is ready, and an empty list when ready with no chats.
        if(ready.get() && PubDBService.getInstance().getChatDao() != null) {
            ret = new ArrayList<ChatChange>();
            ArrayList<PubChatListInfo> changeList = PubDBService.getInstance().getChatDao().getAllChats();
            if(changeList != null && !changeList.isEmpty()) {
                for (PubChatListInfo chatInfo : changeList) {
                    ret.add(MessageCodec.toInMessage(chatInfo));
                }
            }
        }
        return ret;
    }

    // 按指定公众号uid列表来查询
    public ArrayList<ChatChange> getChatInfosByUid(HashMap<Long, Set<Long>> uidList) {
        // uidList maps each pubUid to its peerUids, as groupMsgByChat builds it; null rows from
        // the DAO are skipped.
        ArrayList<ChatChange> ret = null;
        if (ready.get() && PubDBService.getInstance().getChatDao() != null) {
            ret = new ArrayList<ChatChange>();
            ArrayList<PubChatListInfo> changeList = PubDBService.getInstance().getChatDao().getChats(uidList);
            if (changeList != null && !changeList.isEmpty()) {
                for (PubChatListInfo chatInfo : changeList) {
                    if(chatInfo != null) {
                        ret.add(MessageCodec.toInMessage(chatInfo));
                    }
                }
            }
        }
        return ret;
    }

    public void queryChatByUid(final long pubUid, final long peerUid) {
        // The false flag is passed to QueryChatTask unchanged.
        QueryChatTask task = new QueryChatTask(this, pubUid, peerUid, false);
        PubWorker.getInstance().post(task);
    }

    /**
     * 删除并清空服务器数据
     *
     * @param pubUid
     * @param peerUid
     */
    public void deleteChat(final long pubUid, final long peerUid) {
        short appId = getClient().getHub().getPort();
        String token = LoginSession.getInstance().getToken();
        // The parameter pubUid shadows the field, so the task gets this.pubUid as the own uid and
        // the parameter as the chat's pubUid, with a fixed 1.
        DeleteChatTask task = new DeleteChatTask(this, this.pubUid, appId, 1, pubUid, peerUid,
                token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 手动拉取最新的聊天列表
     */
    public void queryChatlist() {
        PubLog.info("PubMgr.queryChatlist");
        short appId = LoginSession.getInstance().getPort();
        String token = LoginSession.getInstance().getImei();
        // Always posts a pull, unlike queryChatlistIfNeeded, and uses the logged-in uid with the
        // IMEI as token.
        PullPubChatListTask task = new PullPubChatListTask(this, LoginSession.getInstance().getUid(), appId, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 获取公众号消息状态
     */
    public int getPubMsgStatus(String uuid) {
        // Calls the handler's resendMessage and returns its result; 100 when no stored row exists
        // and 10 for a type with no handler.
        PubMsgInfo msgInfo = PubDBService.getInstance().getMsgDao().getMsg(uuid);
        if (msgInfo == null) {
            return 100;
        }
        if (handlers.get(msgInfo.msgType) != null) {
            return handlers.get(msgInfo.msgType).resendMessage(msgInfo);
        } else {
            return 10;
        }
    }

    /**
     * 下载消息中的媒体
     * 
     * @param msgList
     */
    public void updatePubCache(ArrayList<PubMsgInfo> msgList) {
        boolean schedule = false;
        for (PubMsgInfo msgInfo : msgList) {
            // Only types 2 and 4 get a download request of kind 1; scheduleRetry runs once if any
            // request was added.
            switch (msgInfo.msgType) {
            case 2:
            case 4:
                PubDownloadRequest request = new PubDownloadRequest(1, msgInfo.mediaKey,
                        msgInfo.mediaName);
                PubDownloadManager.getInstance().addRequest(request);
                schedule = true;
                break;
            }
        }
        if (schedule) {
            PubDownloadManager.getInstance().scheduleRetry();
        }
    }

    /**
     * 发送文件消息
     * @param msgUuid
     * @param fileName
     * @param media
     * @param isPub
     */
    public void sendPubFile(String msgUuid, String fileName, PubDownloadInfo media, boolean isPub){
        // A null or empty uuid is ignored; the request of kind 2 is keyed by msgUuid and gets a
        // file path only when media has a non-empty one.
        if (!TextUtils.isEmpty(msgUuid)) {
            PubDownloadRequest request = new PubDownloadRequest(2, msgUuid,
                    fileName);
            if(media != null && !TextUtils.isEmpty(media.filePath)) {
                request.filePath = media.filePath;
            }
            PubDownloadManager.getInstance().addRequest(request);
            PubDownloadManager.getInstance().scheduleRetry();
        }
    }

    /**
     * 暂停指定的下载任务
     * @param key
     */
    public void removeCacheMsg(String key){
        // Pauses the download task for the key through PubDownloadManager.
        PubDownloadManager.getInstance().pauseTask(key);
    }
    /**
     * 初始化数据库
     * 
     * @param uid
     * @param appId
     */
    public void initStore(final long uid, final short appId, final DbStateListener listener) {
        // The context is set before upgradeDB, which receives the listener; unlike setSession this
        // does not set ready.
        PubDBService.getInstance().setContext(getClient().getContext());
        PubDBService.getInstance().upgradeDB(uid,appId,listener);
    }

    /**
     * 加入聊天
     * 
     * @param pubUid
     * @param peerUid
     */
    public void subscribeChat(long pubUid, long peerUid) {
        // checkMsgStatus asks PubChatService isInChat, so joining a chat makes incoming status 7
        // messages for it become 9.
        PubChatService.getInstance().joinChat(pubUid, peerUid);
    }

    /**
     * 离开聊天
     * 
     * @param pubUid
     * @param peerUid
     */
    public void unsubscribeChat(long pubUid, long peerUid) {
        PubChatService.getInstance().leaveChat(pubUid, peerUid);
    }

    /**
     * 打开聊天后清除未读
     * @param pubUid 公众号id
     * @param peerUid 公众号的openId
     */
    public void openChat(final long pubUid, final long peerUid){
        // The unread reset and callback run on PubWorker, while addSyncReadItem runs at once on
        // the calling thread without waiting for that reset.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(PubDBService.getInstance().getChatDao() != null){
                    PubDBService.getInstance().getChatDao().resetUnread(pubUid, peerUid, 0);
                    PubChatListInfo chatInfo = PubDBService.getInstance().getChatDao().getChat(pubUid, peerUid);
                    if(chatInfo != null) {
                        ArrayList<ChatChange> changes = new ArrayList<ChatChange>();
                        changes.add(MessageCodec.toInMessage(chatInfo));
                        getClient().getListener().onChatsChanged(changes);
                    }
                }
            }
        });
        addSyncReadItem(pubUid, peerUid);
    }

    public void addPendingMsg(PubMessage message) {
        // Only the message that lands in an empty list schedules a flush 500 ms later on
        // ProtoWorker; the emptiness check is repeated inside the lock so two threads cannot both
        // schedule. Messages added within that window join the same batch.
        if(pendingMsgs.isEmpty()){
            synchronized (pendingLock){
                if(pendingMsgs.isEmpty()) {
                    ProtoWorker.getInstance().postDelayed(new PubPendingFlushTask(this), 500);
                }
            }
        }

        synchronized (pendingLock){
            pendingMsgs.add(message);
        }
    }

    /**
     * 连接
     */
    @Override
    public synchronized void onConnected() {
    }

    @Override
    public synchronized void onConnecting() {

    }

    @Override
    public synchronized void onDisconnected() {

    }

    @Override
    public synchronized void onLoginRes(final int res, final long rid, int st, String cookie, String msg) {
        PubLog.info("PubMgr.onLoginRes, res=" + res + ", uid=" + rid);
        // Only a zero result acts. Order: prepare the client, pull the chat list if no version is
        // stored, start offline sync, send the history request, schedule the 2500 ms list pulls,
        // then reset the message cache.
        if (res == 0) {
            client.prepare(rid);

            final boolean needSyncRead = queryChatlistIfNeeded(rid);
            getChatStateSync().onLogin(rid, needSyncRead);
            getSessionMgrHistory().sendRequest(rid);
            PubWorker.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(needChatlistSync){
                        pullSubscribeList();
                    }
                    if(needChatStateSync){
                        pullSysPubList(true);
                    }
                }
            }, 2500);

            getMsgStore().reset();
        }
    }

    @Override
    public synchronized void onKickoff(long uid, int reason) {

    }

    @Override
    public synchronized void onLogoff(boolean p1) {

    }

    @Override
    public synchronized void onProto(int type, byte[] payload) {
        if (protoHandler != null) {
            protoHandler.dispatch(type, payload);
        }
    }

    @Override
    public void onBoundCorp(long yyuid, int uid, String corp) {

    }

    @Override
    public void onUnboundCorp(long yyuid, int uid, String corp) {

    }

    @Override
    public void onCidChange(long yyuid, int uid, int cid) {

    }

    @Override
    public void onRosterList(int hint, ArrayList<RosterItem> uids) {

    }

    @Override
    public void onLongValue(int hint, long uid) {

    }

    @Override
    public void onLongUpdate(int hint, long uid) {

    }

    @Override
    public void onUInfoUpdated(int hint, long uid, UInfoItem value) {
        // Forwarded directly on the caller's thread.
        client.getListener().onUInfoUpdated(hint, uid, value);
    }

    @Override
    public void onUInfoMap(int hint, HashMap<Long, UInfoItem> value) {

    }

    @Override
    public void onCode(int hint) {

    }

    @Override
    public void onRosterItem(int hint, RosterItem value) {

    }

    @Override
    public void onStringValues(final int hint, String key, String value, String ext) {
        // Only the "notify" key is handled; value must parse as a long or Long.parseLong throws
        // NumberFormatException, and enable is true only for the exact string "true".
        if(key.equals("notify")){
            final long corpId = Long.parseLong(value);
            final boolean enable = ext.equals("true");
            PubWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    client.getListener().onNotifyChanged(hint, corpId, enable);
                }
            });
        }
    }

    @Override
    public void onKeyList(int hint, ArrayList<UConfigItem> values) {

    }

    @Override
    public void onKeyListResult(int hint, ArrayList<UConfigItem> value) {

    }

    @Override
    public void onParamMap(int hint, Map<String, Object> paramMap) {

    }

    @Override
    public void onUInfoList(String key, List<UInfoItem> items) {

    }

    /**
     * 通知公众号事件
     * 
     * @param event
     * @param uid
     */
    public void notifyPubEvent(String event, int uid){
        // Skips the callback when the client has no listener.
        PubListener listener = client.getListener();
        if(listener != null){
            listener.onPubEvent(event,uid);
        }
    }

    public void queryLocalPubs(final String key){
        // The search runs on PubWorker; results go out through notifyPubList and the elapsed time
        // is recorded.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                long startTs = System.currentTimeMillis();
                List<PubInfoItem> pubs = PubDBService.getInstance().getSearchDao().searchPubInfos(key);
                notifyPubList(key, pubs);
                TimingTracker.recordEvent("lspinfo", "time", Long.valueOf(System.currentTimeMillis() - startTs));
            }
        });
    }

    public void notifyPubList(String key, List<PubInfoItem> list){
        PubListener listener = client.getListener();
        if(listener != null){
            listener.onSearchPubs(key, list);
        }
    }

    /**
     * 本地检索公众号消息
     *
     * @param key 检索关键字
     * @param pub 公众号openId
     */
    public synchronized void searchLocalMsgs(final String key, final long pub){
        // synchronized covers only posting the task; the search itself runs later on PubWorker
        // outside the lock, then records time, result count and total message count.
        PubWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                long startTs = System.currentTimeMillis();
                List<PubMsgInfo> infoList = PubDBService.getInstance().getMsgDao().searchMsgs(key, pub);
                List<PubMessage> list = new ArrayList<PubMessage>();
                for (PubMsgInfo info : infoList){
                    list.add(MessageCodec.toOutMessage(info));
                }
                notifyLocalSearchResult(key, list);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("time", System.currentTimeMillis()-startTs);
                params.put("search_count", list.size());
                params.put("msg_num", PubDBService.getInstance().getMessageCount(LoginSession.getInstance().getUid()));
                TimingTracker.recordEvent("plsm", params);
            }
        });
    }

    /**
     * 通知界面，本地search结果
    * */
    public void notifyLocalSearchResult(String pubMsgKey, List<PubMessage> list) {
        // A null list is logged as size 0 but passed to the listener as null.
        PubLog.info("PubMgr notifyLocalSearchPubMsg searchKey: " + pubMsgKey + " list size\uff1a " + ((list == null) ? 0 : list.size()));
        PubListener listener = client.getListener();
        if (listener !=  null) {
            listener.onLocalSearch(pubMsgKey, list);
        }
    }

    /**删除会话结果，通知界面
     *
     * @param res 结果码
     * @param corpId 企业id
     * @param openId 公众号openId
     */
    public void notifyDelChat(int res, long corpId, long openId) {
        // corpId and openId are logged under the labels pubUid and peerUid before being forwarded.
        PubLog.info("PubMgr notifyDelChatRes res: " + res
                + ",pubUid=" + corpId
                + ",peerUid=" + openId);
        PubListener listener = client.getListener();
        if (listener != null) {
            listener.onDelChatResult(res, corpId, openId);
        }
    }
}
