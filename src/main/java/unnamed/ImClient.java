/*
 * Serves as the hub of an instant-messaging client: it holds per-user helpers, routes outgoing and
 * incoming messages to handlers chosen by message type, and keeps local stores in step with server
 * replies. Store-backed calls check dbReady and read or write through the ImDBService singleton,
 * and slower work goes to TaskScheduler as tasks or Runnables, so most results reach ImListener or
 * ImCallback asynchronously. Every outgoing packet is wrapped by sendProto and sent through the
 * session. Sends and recalls that expect a reply are also kept in sendRecord, with one shared
 * ResendTask posted on LowPriorityWorker, until the reply handlers remove them. openDatabase must
 * succeed before store-backed calls return data, and onLoginRes sets myUid, starts chat-list,
 * read-state and group syncs, and resends whatever sendRecord still holds.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ConnectionListener, and this instance is registered with ChatService in the
 * constructor and again in openDatabase, so connection state, login results and raw protocol
 * packets come back through the callbacks near the end of this class.
 */
public class ImClient implements ConnectionListener {
  /**
   * Owning manager; supplies the Android context, the session, and the listener and callback that
   * the notify methods call.
   */
  ImManager appInfo = null;
  private VoiceHelper voiceHelper = null;
  private ProtoHandler protoHandler = null;
  /**
   * Keeps marshalled packets keyed by message uuid until a reply handler removes them; onLoginRes
   * resends everything still held here.
   */
  private SendCache sendRecord = null;
  /**
   * Shared poller created the first time a send or recall is recorded; later records reuse it
   * while it is non-null, and only close cancels and clears it.
   */
  private ResendTask pollTask = null;
  /**
   * Maps message type codes to their handlers. Filled once by initHandlers and used by sendMsg,
   * resendMsg, onRecvMsg and onRecvGrpMsg; a type with no entry gets 10 on the send paths and only
   * an error log on receive.
   */
  private HashMap<Integer, MessageHandler> msgHandlers = null;
  private ImSessionHolder chatHandler = null;
  private OfflineMsgHelper offlineMsgHelper = null;
  private GroupInfoHelper groupInfoHelper = null;
  private HistoryMsgHelper historyMsgHelper = null;
  private MsgDeleter msgDeleter = null;
  private int sessionMode = 0;
  /**
   * Written under the instance lock by setLastStamp but read without it; 0 means no stamp has been
   * recorded, which makes isNearLastStamp false.
   */
  private long lastStamp = 0;
  private long myUid = 0;
  private short platform = 0;
  /**
   * Set after createDatabase returns in openDatabase and cleared by close. Store-backed calls
   * check it first and answer with 9, null, 0 or an empty list when it is false.
   */
  private AtomicBoolean dbReady = new AtomicBoolean(false);
  private String imgFolder = null;
  private String vmFolder = null;
  private String fileFolder = null;
  private String videoFolder = null;
  private String imFolder = null;
  private boolean notifyEnabled = true;
  /**
   * Last value handed out by getSStamp, kept so that values never go below an earlier one; 0 means
   * none has been handed out yet.
   */
  private long lastSStamp = 0;
  /**
   * Guarded by syncLock. addPendingMsg appends to it and schedules a PendingMsgFlushTask when it
   * finds it empty.
   */
  ArrayList<IMMessage> pendingMsgs = new ArrayList<IMMessage>();
  /**
   * getMsgSearchMap returns this map itself, so callers share and change the same instance.
   */
  private HashMap<String, Integer> msgUuidCounts = new HashMap<String, Integer>();
  final Object syncLock = new Object();
  /**
   * Volatile and starts true; onLoginRes fetches the group list only while it is true.
   */
  private volatile boolean needSync = true;
  /**
   * Checks sequence ids of each received single and group message after it has been dispatched,
   * and is reset on every successful login.
   */
  private MsgSeqIdCheckHelper recentHandler;

  /**
   * Creates each helper with a reference back to this client, then registers this instance with
   * the ChatService and DownloadManager singletons; the type-handler map is filled last.
   */
  public ImClient(ImManager appInfo) {

    this.appInfo = appInfo;

    voiceHelper = new VoiceHelper(this);

    protoHandler = new ProtoHandler(this);
    sendRecord = new SendCache(this);

    chatHandler = new ImSessionHolder(this);
    offlineMsgHelper = new OfflineMsgHelper(this);
    groupInfoHelper = new GroupInfoHelper(this);
    historyMsgHelper = new HistoryMsgHelper(this);
    msgDeleter = new MsgDeleter(this);
    recentHandler = new MsgSeqIdCheckHelper(this);
    ChatService.getInstance().setListener(this);
    DownloadManager.getInstance().setService(this);
    this.initHandlers();
  }

  /**
   * Type 100 goes to UnknownMsgHandler. Stored type-100 rows read through this class are first
   * given their real type by loadMsgBody, so on those paths the unknown handler mostly sees live
   * traffic.
   */
  private void initHandlers() {
    this.msgHandlers = new HashMap<Integer, MessageHandler>();
    msgHandlers.put(1, new TextMsgHandler(this));
    msgHandlers.put(4, new ImageMessageHandler(this));
    msgHandlers.put(2, new AudioMsgHandler(this));
    msgHandlers.put(10, new VCardMsgHandler(this));
    msgHandlers.put(5, new CalendarMsgHandler(this));
    msgHandlers.put(9, new LocationMessageHandler(this));
    msgHandlers.put(11, new EmotionMsgHandler(this));
    msgHandlers.put(12, new EventMsgHandler(this));
    msgHandlers.put(6, new LinkMsgHandler(this));
    msgHandlers.put(7, new MultiLinkMsgHandler(this));
    msgHandlers.put(8, new FileMessageHandler(this));
    msgHandlers.put(13, new CustomMsgHandler(this));
    msgHandlers.put(3, new VideoMsgHandler(this));
    msgHandlers.put(100, new UnknownMsgHandler(this));
  }

  /**
   * Skips all work when the same nonzero uid and platform are already set; a uid of 0 always
   * passes the first check. myUid is not changed here, only by setMyUid and onLoginRes. The
   * database is created only while dbReady is false, after which onComplete is posted to
   * TaskScheduler. If createDatabase throws, the error is logged, dbReady is not set and
   * onComplete is not posted.
   */
  public void openDatabase(long uid, short platform) {
    try {
      if (uid == 0 || (this.getMyUid() != uid || this.platform != platform)) {
        // Only a switch from one nonzero user to another tears state down: close runs, the new uid
        // and platform are saved, and the voice helper, proto handler and send cache are rebuilt
        // and re-registered. The first open after construction, while myUid is still 0, keeps the
        // constructor's helpers.
        if (0 != myUid && myUid != uid) {
          close();
          PreferenceHelper.getInstance().save(this.appInfo.getContext(), uid, platform);
          this.voiceHelper = new VoiceHelper(this);
          this.protoHandler = new ProtoHandler(this);
          this.sendRecord = new SendCache(this);
          ChatService.getInstance().setListener(this);
          DownloadManager.getInstance().setService(this);
        }

        // A repeated call after a successful open only logs.
        if (dbReady.get()) {
          ImLog.debug("IMMgr.dbInit, db is ready");
        } else {
          ImDBService.getInstance().setContext(this.appInfo.getContext());
          ImDBService.getInstance().createDatabase(uid, platform);

          dbReady.set(true);

          TaskScheduler.getInstance().post(new Runnable() {
            public void run() {
              appInfo.getListener().onComplete();
            }
          });
        }
      }
    } catch (Exception ex) {
      ImLog.error("IMMgr.createDatabase, ex=" + ex.getMessage());
    }
  }

  /**
   * Stops voice work, removes and cancels the shared poller, empties sendRecord and clears the
   * history helper, then releases the ChatService, database, preference and download singletons.
   * dbReady goes false last, so the next openDatabase creates the database again. The offline,
   * group, history and deleter helpers are not rebuilt by openDatabase and carry over.
   */
  public void close() {
    voiceHelper.release();

    if (pollTask != null) {
      LowPriorityWorker.getInstance().removeCallbacks(pollTask);
      pollTask.cancel();
      // Nulled so the next recorded send or recall posts a fresh poller.
      pollTask = null;
    }
    sendRecord.clearAll();

    this.historyMsgHelper.clear();

    ChatService.release();
    ImDBService.destroyInstance();
    PreferenceHelper.release();
    DownloadManager.destroyInstance();

    dbReady.set(false);
  }

  public ImManager getAppInfo() {
    return this.appInfo;
  }

  public SendCache getSendRecord() {
    return sendRecord;
  }

  public OfflineMsgHelper getOfflineMsgHelper() {
    return this.offlineMsgHelper;
  }
  public GroupInfoHelper getGroupInfoHelper() {
	return this.groupInfoHelper;
  }

  public HistoryMsgHelper getHistoryMsgHelper() {
	return this.historyMsgHelper;
  }

  public MsgDeleter getMsgDeleter() {
    return this.msgDeleter;
  }

  public long getMyUid() {
    return this.myUid;
  }

  public void setMyUid(long uid) {
    this.myUid = uid;
  }

  public void setPlatform(short platform) {
    this.platform = platform;
  }

  public boolean isOnline() {
    // True only in connection states 7 (kicked) and 8 (logged off); every caller reads true as offline.
    return (getAppInfo().getSession().getState() == 7
        || getAppInfo().getSession().getState() == 8);
  }

  public void setLastStamp(long aStamp) {
    synchronized(this) {
      lastStamp = aStamp;
    }
  }

  public long getLastStamp() {
    return lastStamp;
  }

  /**
   * True when stamp lies strictly within 100 of the recorded stamp. With a last stamp of 5000,
   * 4901 through 5099 match while 4900 and 5100 do not; a last stamp of 0 never matches.
   */
  public boolean isNearLastStamp(long stamp) {
    return getLastStamp() != 0 && stamp < getLastStamp() + 100 && stamp > getLastStamp() - 100;
  }

  public String getVideoFolder() {
    return this.videoFolder;
  }

  public String getImFolder() {
    return this.imFolder;
  }

  public void setLastSStamp(long aStamp) {
    synchronized(this) {
      lastSStamp = aStamp;
    }
  }


  /**
   * Looks up a value for the given stamp through the session and keeps the sequence from going
   * backwards. With lastSStamp 1000, a lookup of 990 is replaced by 1010, which is returned and
   * stored; a lookup of 1000 or more is used as is. While lastSStamp is 0 the lookup is always
   * used.
   */
  public long getSStamp(long stamp) {
    long sstamp = getAppInfo().getSession().lookupCid(stamp);
    if (0 != lastSStamp && sstamp < lastSStamp) {
      ImLog.debug("IMMgr.getSStamp, sstamp < mLastSStamp, sstamp=" + sstamp
          + ", lastSStamp=" + lastSStamp);
      sstamp = lastSStamp + 10;
    }
    setLastSStamp(sstamp);
    return sstamp;
  }


  /**
   * Builds the per-user folders under the given root, creating missing directories and hiding the
   * top-level, image and video folders from the gallery. Each folder is rebuilt only when it is
   * unset or uid differs from myUid, so for a new user this has to run before myUid changes; if
   * myUid already equals uid, the old paths stay. The top-level folder is joined with
   * File.separator while the others use literal slashes.
   */
  public void initImFolder(final String folder, final long uid) {
    boolean newMsgUser = false;
    if (this.imFolder == null || this.myUid != uid) {
      this.imFolder = folder + File.separator + uid + File.separator;
      File f = new File(imFolder);
      if (!f.exists()) {
        f.mkdirs();
      }

      FileUtils.hideFromGallery(imFolder);
      newMsgUser = true;
    }

    ImLog.debug("initImFolder ," + "myUid = " + myUid + ",uid = " + uid
        + ", mIMFolder = " + imFolder);

    if (this.imgFolder == null || this.myUid != uid) {
      // For root R and uid 42 this gives R/img/42/; the vm, video and file folders follow the same
      // pattern under their own names.
      this.imgFolder = folder + "/img/" + uid + "/";
      File f = new File(imgFolder);
      if (!f.exists()) {
        f.mkdirs();
      }

      FileUtils.hideFromGallery(imgFolder);
      newMsgUser = true;
    }

    if (this.vmFolder == null || this.myUid != uid) {
      this.vmFolder = folder + "/vm/" + uid + "/";
      File f = new File(vmFolder);
      if (!f.exists()) {
        f.mkdirs();
      }
      newMsgUser = true;
    }

    if (this.videoFolder == null || this.myUid != uid) {
      this.videoFolder = folder + "/video/" + uid + "/";
      File f = new File(videoFolder);
      if (!f.exists()) {
        f.mkdirs();
      }
      FileUtils.hideFromGallery(videoFolder);
      newMsgUser = true;
    }

    if (fileFolder == null || myUid != uid) {
      fileFolder = folder + "/file/" + uid + "/";
      File f = new File(fileFolder);
      if (!f.exists()) {
        f.mkdirs();
      }
      newMsgUser = true;
    }

    // Any rebuilt folder starts the watch, but only imFolder is watched.
    if (newMsgUser) {
      // set user watch
      FileWatcher.getInstance().watch(imFolder);
    }
  }

  public boolean isNotifyEnabled() {
    return this.notifyEnabled;
  }

  /**
   * Reads the total from the chat list store; 0 when the database isn't ready or the store is
   * missing.
   */
  public int getUnreadCount() {
    if (dbReady.get() &&
       null != ImDBService.getInstance().getChatListStore()) {
      return ImDBService.getInstance().getChatListStore().getUnreadTotal();
    }

    return 0;
  }

  /**
   * Single-chat lookup by uuid. Null when the database isn't ready, the store is missing or no row
   * matches; a type-100 row is decoded by loadMsgBody before conversion.
   */
  public IMMessage getMsgByUuid(String uuid) {
    IMMessage ret = null;
    if (dbReady.get()) {
      MsgStore db = ImDBService.getInstance().getMsgStore();
      if (null != db) {
        MsgInfo msg = db.getMsgByUuid(uuid);
        if (null != msg) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, false);
          }
          ret = MessageConverter.toContent(msg);
        }
      }
    }
    return ret;
  }

  /**
   * Appends converted messages to out rather than returning them, so anything already in out is
   * kept. Returns 9 when the database isn't ready or the message store is missing, 100 for a null
   * out, and 0 otherwise, even when nothing matched. The limit is capped at 200, so a request for
   * 500 reads at most 200; zero or negative limits reach the store unchanged.
   */
  public int fillRecentMsgs(short appId, long groupId, long ts, int limit,
                  ArrayList<IMMessage> out) {
    if (!dbReady.get()) {
      return 9;
    }

    if (null == out) {
      return 100;
    }

    long startTime = System.currentTimeMillis();
    int acturalLimit = (limit > 200) ? 200 : limit;

    MsgStore db = ImDBService.getInstance().getMsgStore();
    if (null != db) {
      ArrayList<MsgInfo> msgList = db.getRecentMsgs(groupId, ts,
          acturalLimit, appId);
      if (null != msgList && !msgList.isEmpty()) {
        for (MsgInfo msg : msgList) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, false);
          }
          out.add(MessageConverter.toContent(msg));
        }
      }

      // Records a timing event with the elapsed milliseconds and the first entry of the count
      // array, whether or not messages were found; a null array skips the event.
      Long[] counts = ImDBService.getInstance().getMsgCount(LoginSession.getInstance().getUid());
      if (null != counts) {
    	  HashMap<String, Object> params = new HashMap<String, Object>();
    	  params.put("time", System.currentTimeMillis() - startTime);
    	  params.put("msg_num", counts[0]);
    	  TimingTracker.recordEvent("ilmg", params);
      }

      return 0;
    }
    return 9;
  }

  /**
   * Returns a new list and reports every failure as an empty list, including a non-positive appId,
   * groupId or count. Synchronized on the instance, so it waits on the same lock as the ack
   * senders, deleteMsg and the connection callbacks.
   */
  public synchronized List<IMMessage> listMsgs(short appId, long groupId, long beginStamp, long endStamp, int count) {
    List<IMMessage> contents = new ArrayList<IMMessage>();

    if (dbReady.get() && 0 < appId && 0 < groupId && 0 < count) {
      List<MsgInfo> list = ImDBService.getInstance().getMsgStore().getMsgs(appId, groupId, beginStamp, endStamp, count);
      if (null != list && list.size() > 0) {
        for (MsgInfo msg : list) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, false);
          }
          contents.add(MessageConverter.toContent(msg));
        }
      }
    }

    return contents;
  }

  /**
   * Reorders the arguments for the history helper, which takes groupId, limit, appId and then ts.
   */
  public void pullHistory(short appId, long groupId, long ts, int limit) {
	  this.getHistoryMsgHelper().pullHistoryMsg(groupId, limit, appId, ts);
  }

  /**
   * The roam call takes stamp first, then groupId, appId and limit.
   */
  public void pullHistoryReverse(short appId, long groupId, long stamp, int limit) {
	  this.getHistoryMsgHelper().pullRoamMsgs(stamp, groupId, appId, limit);
  }

  /**
   * Group counterpart of getMsgByUuid, reading the group message cache and decoding type-100 rows
   * as group messages.
   */
  public IMMessage getGroupMsgByUuid(String uuid) {
    IMMessage ret = null;
    if (dbReady.get()) {
      GroupMsgCache db = ImDBService.getInstance().getGroupMsgCache();
      if (null != db) {
        MsgInfo msg = db.getMsgByUuid(uuid);
        if (null != msg) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, true);
          }
          ret = MessageConverter.toContent(msg);
        }
      }
    }
    return ret;
  }

  /**
   * Restores a stored type-100 row: content is Base64-decoded without line wrapping, the real type
   * is taken from reserve32_1, and the payload is applied to the message. If applying fails, flag
   * becomes -1, the row is written back through the single or group send task chosen by grpMsg,
   * and the chat entry is refreshed; the caller still converts the message with its restored type.
   * Malformed Base64 makes decode throw IllegalArgumentException, which reaches the caller.
   */
  private void  loadMsgBody(MsgInfo msg, boolean grpMsg) {
    byte[] payload = Base64.decode(msg.content, Base64.NO_WRAP);
    if (null != payload) {
      // The type is set before applyPayload and before the caller converts the message, so both
      // see the real type rather than 100.
      msg.msgtype = msg.reserve32_1;
      if (!MessageConverter.applyPayload(msg, payload)) {
        msg.flag = -1;
        if (grpMsg) {
          SendGroupMsgTask task = new SendGroupMsgTask(msg);
          TaskScheduler.getInstance().post(task);
        } else {
          SendC2CMsgTask task = new SendC2CMsgTask(msg);
          TaskScheduler.getInstance().post(task);
        }
        refreshChatInfo(msg);
      }
    }
  }


  /**
   * The helper takes n before beginStamp.
   */
  public void pullGrpHistory(long groupId, long beginStamp, int n) {
    getHistoryMsgHelper().pullGrpHistoryMsgs(groupId, n, beginStamp);
  }

  /**
   * The roam helper takes beginStamp first, then groupId and n.
   */
  public void pullGrpRoam(long groupId, long beginStamp, int n) {
    getHistoryMsgHelper().pullGrpRoamMsgs(beginStamp, groupId, n);
  }

  /**
   * Group counterpart of fillRecentMsgs with the same return codes and the same 200 cap. It
   * returns 9 when the message store is missing, reads through the group cache, and its timing
   * event uses the second entry of the count array.
   */
  public int fillGroupMsgs(long groupId, long ts, int limit,
      ArrayList<IMMessage> out) {
    if (!dbReady.get()) {
      return 9;
    }

    if (null == out) {
      return 100;
    }

    long startTime = System.currentTimeMillis();
    int acturalLimit = (limit > 200) ? 200 : limit;

    if (ImDBService.getInstance().getMsgStore() != null) {
      ArrayList<MsgInfo> msgList = ImDBService.getInstance()
          .getGroupMsgCache().getGrpMsgs(groupId, ts, acturalLimit);
      if (null != msgList && !msgList.isEmpty()) {
        for (MsgInfo msg : msgList) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, true);
          }
          out.add(MessageConverter.toContent(msg));
        }
      }

      Long[] counts = ImDBService.getInstance().getMsgCount(LoginSession.getInstance().getUid());
      if (null != counts) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("time", System.currentTimeMillis() - startTime);
        params.put("msg_num", counts[1]);
        TimingTracker.recordEvent("ilmg", params);
      }

      return 0;
    }
    return 9;
  }

  /**
   * Group counterpart of listMsgs: it has no appId check and is not synchronized, and every
   * failure gives an empty list.
   */
  public List<IMMessage> listGroupMsgs(long groupId, long beginStamp,
      long endStamp, int count) {
    List<IMMessage> contents = new ArrayList<IMMessage>();

    if (dbReady.get() && 0 < groupId && 0 < count) {
      List<MsgInfo> list = ImDBService.getInstance().getGroupMsgCache()
          .queryGrpMsgsInRange(groupId, beginStamp, endStamp, count);
      if (null != list && list.size() > 0) {
        for (MsgInfo msg : list) {
          if (msg.msgtype == 100) {
            loadMsgBody(msg, true);
          }
          contents.add(MessageConverter.toContent(msg));
        }
      }
    }

    return contents;
  }

  /**
   * Converts the chat list records for the given keys, skipping null records. Returns null rather
   * than an empty list when the database isn't ready or the chat list store is missing, and the
   * onPending callers in this class pass that null on unchanged.
   */
  public ArrayList<ImMessageInfo> toMessageInfos(Set<String> keySet) {
    ArrayList<ImMessageInfo> messageInfoList = null;
    if (dbReady.get() &&
        null != ImDBService.getInstance().getChatListStore()) {
      messageInfoList = new ArrayList<ImMessageInfo>();
      ArrayList<ChatListInfo> messageRecordList = ImDBService.getInstance()
          .getChatListStore().getChats(keySet);
      if (null != messageRecordList && !messageRecordList.isEmpty()) {
        ImMessageInfo messageInfo2 = null;
        for (ChatListInfo record : messageRecordList) {
          if (null != record) {
            messageInfo2 = MessageConverter.fromRecord(record);
            messageInfoList.add(messageInfo2);
          }
        }
      }
    }
    return messageInfoList;
  }

  /**
   * Same null-versus-empty contract as toMessageInfos, but it covers every chat and does not skip
   * null records.
   */
  public ArrayList<ImMessageInfo> getAllMessageInfos() {
    ArrayList<ImMessageInfo> messageInfoList = null;

    if (dbReady.get() &&
        null != ImDBService.getInstance().getChatListStore()){
      messageInfoList = new ArrayList<ImMessageInfo>();

      ArrayList<ChatListInfo> messageRecordList = ImDBService.getInstance()
          .getChatListStore().getAllChats();
      ImMessageInfo messageInfo2 = null;
      if (messageRecordList != null && !messageRecordList.isEmpty()) {
        for (ChatListInfo record : messageRecordList) {
          messageInfo2 = MessageConverter.fromRecord(record);
          messageInfoList.add(messageInfo2);
        }
      }
    }
    return messageInfoList;
  }

  /**
   * delete a chat list entry
   */
  public int deleteChatlist(long uin, long gid, short port, boolean appendMsg) {
    // ec stays 0; the result of the posted task never reaches the return value.
    int ec = 0;
    if (!dbReady.get()) {
      return 9;
    }

    DeleteChatlistTask task = new DeleteChatlistTask(this, uin, gid, port,
        appendMsg);
    TaskScheduler.getInstance().post(task);

    return ec;
  }

  /**
   * Category 2 uses peer port 0 and every other category uses appId. The request carries this
   * client's uid and the session's port and imei, and it is posted without waiting for an outcome.
   */
  public void deleteChat(long uin, short appId, int category) {
    short peerPort = (category == 2) ? 0 : appId;

    short port = this.getAppInfo().getSession().getPort();
    String imei = this.getAppInfo().getSession().getImei();
    DeleteChatTask delReq = new DeleteChatTask(this, this.myUid, port, peerPort, 1, uin,
        imei, category);

    TaskScheduler.getInstance().post(delReq);
  }

  /**
   * Returns 11 only when no deleter exists; otherwise the deleter is called and 0 is returned
   * whatever it does.
   */
  public synchronized int deleteMsg(int category, String msgUuid) {
    int rc = 0;
    if (null == msgDeleter) {
      rc = 11;
    } else {
      msgDeleter.deleteMessage(msgUuid, category);
    }
    return rc;
  }

  public void joinChat(long g, short appid) {
    ChatService.getInstance().joinChat(g, appid, false);
  }

  public void leaveChat(long g, short appid) {
    ChatService.getInstance().leaveChat(g, appid, false);
  }

  /**
   * The force variants pass app id 0 and true as the third argument to ChatService.
   */
  public void joinChatForce(long g) {
    ChatService.getInstance().joinChat(g, (short) 0, true);
  }

  public void leaveChatForce(long g) {
    ChatService.getInstance().leaveChat(g, (short) 0, true);
  }

  public void setSessionMode(int mode) {
    sessionMode = mode;
  }

  /**
   * Updates the local read state on TaskScheduler and also queues a sync-read item with
   * ChatService for the same chat and app id.
   */
  public void markChatRead(long id, short appid) {
    MarkReadTask task = new MarkReadTask(this, id, appid, false, false, null);
    TaskScheduler.getInstance().post(task);

    ChatService.getInstance().addSyncReadItem(id, appid, false);
  }

  /**
   * Force variant: app id 0, with the force flag set on both the task and the sync item.
   */
  public void markChatReadForce(long id) {
    MarkReadTask task = new MarkReadTask(this, id, (short) 0, true, false,
        null);
    TaskScheduler.getInstance().post(task);

    ChatService.getInstance().addSyncReadItem(id, (short) 0, true);
  }

  public int getStatusCode() {
    return getAppInfo().getSession().getState();
  }

  /**
   * Random UUID string; startRecord also uses it to name new recordings.
   */
  public String newMsgUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Returns 13 before any handler lookup when this client's uid, the message's chatId or the login
   * session's uid is 0, and 10 when no handler exists for the type; otherwise the handler's own
   * result is returned.
   */
  public int sendMsg(IMMessage msg) {
    if (0 == getMyUid() || 0 == msg.chatId ||
        0 == LoginSession.getInstance().getUid()) {
      return 13;
    }

    if (msgHandlers.containsKey(msg.msgType)) {
      return msgHandlers.get(msg.msgType).send(msg);
    } else
      return 10;
  }

  /**
   * Category 1 reads the single-chat store and 2 the group cache; any other category leaves msg
   * null and returns 100, as does a uuid with no row. The handler is picked by the stored type,
   * and the body is not decoded here, so a type-100 row goes to UnknownMsgHandler.
   */
  public int resendMsg(String uuid, int category) {
    MsgInfo msg = null;
    switch (category) {
    case 1:
      msg = ImDBService.getInstance().getMsgStore().getMsgByUuid(uuid);
      break;
    case 2:
      msg = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(uuid);
      break;
    default:
      break;
    }

    if (null == msg) {
      return 100;
    }

    if (msgHandlers.containsKey(msg.msgtype)) {
      return msgHandlers.get(msg.msgtype).resend(msg);
    } else {
      return 10;
    }
  }


  /**
   * Requeues downloads only for types 2, 3 and 4, which initHandlers maps to the audio, video and
   * image handlers; other types are skipped. retryPendingTasks runs once after the loop, and only
   * if something was queued.
   */
  public void resumeTransfers(ArrayList<MsgInfo> list) {
    boolean hasDmgTasks = false;
    for (MsgInfo msg : list) {
      switch (msg.msgtype) {
      case 2:
      case 3:
      case 4:
        // content_reserve1 and reserve_string3 become the request's second and third arguments,
        // and the message itself goes along as the fourth.
        DownloadRequest dmg = new DownloadRequest(1, msg.content_reserve1, msg.reserve_string3, msg);
        DownloadManager.getInstance().addRequest(dmg);
        hasDmgTasks = true;
        break;
      default:
        break;
      }
    }
    if (hasDmgTasks) {
      DownloadManager.getInstance().retryPendingTasks();
    }
  }

  /**
   * A null or empty url does nothing. Without info a plain request is built; with info, status 1
   * or 2 picks the single store or the group cache and info.url is used as the message uuid for
   * the lookup. A message that isn't found falls back to a plain request, and a non-empty
   * info.fileName becomes the target path.
   */
  public void sendFileRequest(String url, String fileName, DownloadInfo info, boolean addToQueue) {
    if (!TextUtils.isEmpty(url)) {
      DownloadRequest fileMsg;
      if (null == info) {
        fileMsg = new DownloadRequest(2, url, fileName);
      } else {
        MsgInfo msg = null;
        switch (info.status) {
        case 1:
          msg = ImDBService.getInstance().getMsgStore().getMsgByUuid(info.url);
          break;
        case 2:
          msg = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(info.url);
          break;
        default:
          break;
        }

        if (null == msg) {
          fileMsg = new DownloadRequest(2, url, fileName);
        } else {
          fileMsg = new DownloadRequest(2, url, fileName, msg);
        }
        fileMsg.filePath = !TextUtils.isEmpty(info.fileName) ? info.fileName
            : null;
      }
      fileMsg.addQueue = addToQueue;
      DownloadManager.getInstance().addRequest(fileMsg);
      // Runs after every added request, whether or not a queue flag was set.
      DownloadManager.getInstance().retryPendingTasks();
    }
  }

  /**
   * An empty uuid gives a File with an empty path rather than null. Otherwise the name from
   * FileUtils.getFileName is appended to imFolder, which initImFolder has to have set first.
   */
  public File getLocalFile(String uuid) {
    File f;
    if (TextUtils.isEmpty(uuid)) {
      f = new File("");
    } else {
      String fileName = getImFolder() + FileUtils.getFileName(uuid);
      f = new File(fileName);
    }
    return f;
  }

  /**
   * Only our own messages that are not at status 4 can be recalled. Anything else, and a missing
   * store or message, returns 11. The message is marked 14, stored, counted and reported before
   * the request is sent. The request is also recorded under category 1 in sendRecord, so it can be
   * resent until the reply removes it.
   */
  public int cancelChatMsg(String uuid) {
    if (!dbReady.get()) {
      return 9;
    }

    if (ImDBService.getInstance().getMsgStore() != null) {
      MsgInfo msg = ImDBService.getInstance().getMsgStore()
          .getMsgByUuid(uuid);
      if (msg != null && msg.msgStatus != 4 && msg.sender == myUid) {
        // Flag 2 is the same flag the failure path of onCancelMsgRes writes with status 16.
        msg.msgStatus = 14;
        msg.flag = 2;
        SendC2CMsgTask task = new SendC2CMsgTask(msg);
        TaskScheduler.getInstance().post(task);

        updateUnreadState(msg);

        ReportTask rt = new ReportTask(this, msg.msgUuid, msg.msgStatus,
            msg.fileStatus);
        TaskScheduler.getInstance().post(rt);

        // send request
        DeletedNotify removeObj = new DeletedNotify();
        removeObj.setAppId(LoginSession.getInstance().getPort());
        removeObj.setDeviceType((byte) 1);
        removeObj.setSessionId(LoginSession.getInstance().getSessionId());
        removeObj.setUid(LoginSession.getInstance().getUid());
        removeObj.setSlId(msg.slId);
        removeObj.setPeerAppId(msg.peerAppid);
        removeObj.setSstamp(msg.sstamp);
        removeObj.setMsgId(msg.msgId);
        removeObj.setMsgUuid(uuid);
        removeObj.setExtension(msg.extension);

        // The marshalled notice is sent wrapped in the 401 sync packet, and sendRecord keeps these
        // same bytes for resending.
        byte[] payload = removeObj.marshall();
        sendProto((short) 401, LoginSession.getInstance().getUid(),
            payload);
        sendRecord.addCancel(1, uuid, System.currentTimeMillis(),
            payload);
        // Posts the shared poller only when none exists; otherwise the running one covers this
        // record as well.
        if (pollTask == null) {
          pollTask = new ResendTask(this);
          LowPriorityWorker.getInstance().post(pollTask);
        }
        return 0;
      }
    }

    return 11;
  }

  /**
   * Group counterpart of cancelChatMsg. It uses the same status and owner rules and records the
   * cancel under category 2.
   */
  public int cancelGroupMsg(String uuid) {
    if (!dbReady.get()) {
      return 9;
    }

    if (ImDBService.getInstance().getGroupMsgCache() != null) {
      MsgInfo msg = ImDBService.getInstance().getGroupMsgCache()
          .getMsgByUuid(uuid);
      if (null != msg) {
        // Unlike the single-chat path, a rejected message returns at once, while a missing message
        // still falls through to 11.
        if (msg.msgStatus == 4 || msg.sender != myUid) {
          return 11;
        }
        msg.msgStatus = 14;
        msg.flag = 2;

        SendGroupMsgTask task = new SendGroupMsgTask(msg);
        TaskScheduler.getInstance().post(task);

        updateUnreadState(msg);

        ReportTask rt = new ReportTask(this, msg.msgUuid, msg.msgStatus, msg.fileStatus);
        TaskScheduler.getInstance().post(rt);

        // The group notice carries groupName where the single-chat one carries peerAppId.
        RemovedNotify removedObj = new RemovedNotify();
        removedObj.setAppId(LoginSession.getInstance().getPort());
        removedObj.setDeviceType((byte) 1);
        removedObj.setSessionId(LoginSession.getInstance().getSessionId());
        removedObj.setUid(LoginSession.getInstance().getUid());
        removedObj.setGroupName(msg.groupName);
        removedObj.setSlId(msg.slId);
        removedObj.setSstamp(msg.sstamp);
        removedObj.setMsgId(msg.msgId);
        removedObj.setMsgUuid(uuid);
        removedObj.setExtension(msg.extension);

        byte[] payload = removedObj.marshall();
        sendProto((short) 401, LoginSession.getInstance().getUid(),
            payload);
        sendRecord.addCancel(2, uuid, System.currentTimeMillis(),
            payload);
        if (pollTask == null) {
          pollTask = new ResendTask(this);
          LowPriorityWorker.getInstance().post(pollTask);
        }
        return 0;
      }
    }

    return 11;
  }

  /**
   * Only marks the download for this uuid as paused in DownloadManager.
   */
  public void cancelTransfer(String uuid) {
    DownloadManager.getInstance().markPaused(uuid);
  }

  /**
   * Builds a single-chat packet from the summary and sends it in a 401 sync packet under the
   * sender's uid. The same bytes are recorded under category 1 and the msgUuid, so they can be
   * resent until onIMSendMsgRes removes them. msgId and retry start at 0, and the id from the
   * reply is stored by onIMSendMsgRes.
   */
  public void sendMsgPacketV1(MsgSummary summary, byte[] payload) {
    MessagePacketV1 msgObj = new MessagePacketV1();
    msgObj.setPayload(payload);
    msgObj.setMsgUuid(summary.msgUuid);
    msgObj.setAppId(LoginSession.getInstance().getPort());
    msgObj.setVersion((byte) 1);
    msgObj.setMsgType(summary.msgtype);
    msgObj.setFromName(summary.fromName);
    msgObj.setSender(summary.sender);
    msgObj.setRecver(summary.recver);
    msgObj.setSendStamp(summary.sstamp);
    msgObj.setExtension(summary.extension);
    msgObj.setMsgId(0L);
    msgObj.setPeerAppId(summary.peerAppid);
    msgObj.setRetry((byte) 0);

    byte[] msgData = msgObj.marshall();
    sendProto((short) 401, summary.sender, msgData);

    sendRecord.addSend(1, summary.msgUuid, summary.msgtype,
        System.currentTimeMillis(), msgData);
    if (pollTask == null) {
      pollTask = new ResendTask(this);
      LowPriorityWorker.getInstance().post(pollTask);
    }
  }

  /**
   * Group counterpart recorded under category 2. It carries groupName and no peer app id, and
   * onIMSendGroupMsgRes clears its record.
   */
  public void sendMsgPacketV2(MsgSummary summary, byte[] payload) {
    GroupChatMsgPacket msgObj = new GroupChatMsgPacket();
    msgObj.setAppId(LoginSession.getInstance().getPort());
    msgObj.setPayload(payload);
    msgObj.setMsgUuid(summary.msgUuid);
    msgObj.setVersion((byte) 1);
    msgObj.setMsgType(summary.msgtype);
    msgObj.setFromName(summary.fromName);
    msgObj.setGroupName(summary.groupName);
    msgObj.setSender(summary.sender);
    msgObj.setRecver(summary.recver);
    msgObj.setSendStamp(summary.sstamp);
    msgObj.setExtension(summary.extension);
    msgObj.setMsgId(0L);
    msgObj.setRetry((byte) 0);

    byte[] msgData = msgObj.marshall();
    sendProto((short) 401, summary.sender, msgData);

    sendRecord.addSend(2, summary.msgUuid, summary.msgtype,
        System.currentTimeMillis(), msgData);

    if (pollTask == null) {
      pollTask = new ResendTask(this);
      LowPriorityWorker.getInstance().post(pollTask);
    }
  }

  /**
   * Sends already marshalled bytes under the login uid; nothing is recorded for resending.
   */
  public void sendRaw(byte[] data) {
    sendProto((short) 401, LoginSession.getInstance().getUid(), data);
  }

  /**
   * Category 1 is acked as a single-chat message; every other value, unknown ones included, goes
   * through the group ack.
   */
  public void ackOne(int category, long msgId) {
    ArrayList<Long> ids = new ArrayList<Long>();
    ids.add(msgId);
    if (category == 1)
      sendAckMsgs(ids);
    else
      sendAckGroupMsgs(ids);
  }

  /**
   * Copies the boxed ids into a primitive array for the ack object; a null element would throw on
   * unboxing, and an empty list sends an empty array. The build-and-send runs under the instance
   * lock shared with the synchronized callbacks.
   */
  public void sendAckMsgs(ArrayList<Long> msgIds) {
    synchronized(this) {
      PimAckMsgs ackObj = new PimAckMsgs();
      ackObj.setAppId(LoginSession.getInstance().getPort());
      ackObj.setDeviceType((byte) 1);
      ackObj.setUid(LoginSession.getInstance().getUid());

      long[] msgIdArray = new long[msgIds.size()];
      for (int i = 0; i < msgIds.size(); ++i)
        msgIdArray[i] = msgIds.get(i);
      ackObj.setMsgIds(msgIdArray);

      byte[] data = ackObj.marshall();
      sendProto((short) 401, LoginSession.getInstance().getUid(), data);
    }
  }

  public void sendAckGroupMsgs(ArrayList<Long> msgIds) {
    synchronized(this) {
      PimAckGroupMsgs ackObj = new PimAckGroupMsgs();
      ackObj.setAppId(LoginSession.getInstance().getPort());
      ackObj.setDeviceType((byte) 1);
      ackObj.setUid(LoginSession.getInstance().getUid());

      long[] msgIdArray = new long[msgIds.size()];
      for (int i = 0; i < msgIds.size(); ++i)
        msgIdArray[i] = msgIds.get(i);
      ackObj.setMsgIds(msgIdArray);

      byte[] data = ackObj.marshall();
      sendProto((short) 401, LoginSession.getInstance().getUid(), data);
    }
  }

  public void setLogLevel(int level) {
    LogConfig.setLevel(level);
  }

  /**
   * Returns 17 without recording when the audio permission is missing, 11 when there is no voice
   * helper, and 0 once recording has started. The file is named in imFolder from a fresh UUID with
   * an .amr suffix, so initImFolder has to have run.
   */
  public int startRecord(FileCallback callback) {
    if (!PermissionChecker.hasRecordAudioPermission(getAppInfo().getContext())) {
      return 17;
    }

    if (voiceHelper != null) {
      String fileName = imFolder + newMsgUuid() + ".amr";
      voiceHelper.startRecord(fileName, callback);
      return 0;
    } else {
      return 11;
    }
  }

  /**
   * This and the other voice wrappers do nothing when voiceHelper is null, and getVoiceAmplitude
   * then reports 0.
   */
  public void stopRecord() {
    if (voiceHelper != null) {
      voiceHelper.stopRecord();
    }
  }

  public void cancelRecord() {
    if (voiceHelper != null) {
      voiceHelper.cancelRecord();
    }
  }

  public int getVoiceAmplitude() {
    if (voiceHelper != null) {
      return voiceHelper.getAmplitude();
    } else {
      return 0;
    }
  }

  public void playVoiceMail(String path, MediaPlayerListener callback) {
    if (voiceHelper != null) {
      ImLog.debug("IMMgr.playVoiceMail, file=" + path);
      voiceHelper.play(path, callback, 0);
    }
  }

  public void setSpeakerMode(final boolean speaker, final boolean complete) {
    if (voiceHelper != null) {
      voiceHelper.setSpeakerMode(speaker, complete);
    }
  }

  public void stopVoicePlay() {
    if (voiceHelper != null) {
      voiceHelper.stopPlay();
    }
  }

  /**
   * Only delegates; the work happens later on TaskScheduler.
   */
  public void refreshMsg(final String msgUuid, boolean grpMsg) {
    refreshMsgAsync(msgUuid, grpMsg);
  }

  /**
   * Runs on TaskScheduler. It marks the message clicked. If the message is still the last one
   * shown in its chat list entry, a status of 7 or 9 on that entry is rewritten to 11, stored
   * and reported through onPending.
   */
  public void refreshMsgAsync(final String msgUuid, boolean grpMsg) {
    if (grpMsg) {
      TaskScheduler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          if (ImDBService.getInstance().getGroupMsgCache() != null) {
            ImDBService.getInstance().getGroupMsgCache()
                .markMsgClicked(msgUuid);
            MsgInfo msg = ImDBService.getInstance().getGroupMsgCache()
                .getMsgByUuid(msgUuid);
            if (msg != null) {
              // The key is built from slId, category and peerAppid, the same key updateUnreadState
              // and refreshChatInfo use.
              String key = MessageConverter.buildKeyWithType(msg.slId,
                  msg.category, msg.peerAppid);
              ChatListInfo exist = ImDBService.getInstance()
                  .getChatListStore().getChat(key);
              // Only an entry whose latest message is this one is touched, so clicking an older
              // message leaves the chat list alone.
              if (exist != null && msgUuid.equals(exist.msgUuid)) {
                ImDBService.getInstance().getChatListStore()
                    .updateStatusToPlayed(key);
                if (exist.msgStatus == 9
                    || exist.msgStatus == 7) {
                  exist.msgStatus = 11;
                  ArrayList<ImMessageInfo> list = new ArrayList<ImMessageInfo>();
                  list.add(MessageConverter.fromRecord(exist));
                  appInfo.getListener().onPending(list);
                }
              }
            }
          }
        }
      });
    } else {
      // Same steps against the single-chat message store.
      TaskScheduler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          if (ImDBService.getInstance().getMsgStore() != null) {
            ImDBService.getInstance().getMsgStore()
                .markMsgClicked(msgUuid);
            MsgInfo msg = ImDBService.getInstance().getMsgStore()
                .getMsgByUuid(msgUuid);
            if (msg != null) {
              String key = MessageConverter.buildKeyWithType(msg.slId,
                  msg.category, msg.peerAppid);
              ChatListInfo exist = ImDBService.getInstance()
                  .getChatListStore().getChat(key);
              if (exist != null && msgUuid.equals(exist.msgUuid)) {
                ImDBService.getInstance().getChatListStore()
                    .updateStatusToPlayed(key);
                if (exist.msgStatus == 9
                    || exist.msgStatus == 7) {
                  exist.msgStatus = 11;
                  ArrayList<ImMessageInfo> list = new ArrayList<ImMessageInfo>();
                  list.add(MessageConverter.fromRecord(exist));
                  appInfo.getListener().onPending(list);
                }
              }
            }
          }
        }
      });
    }
  }

  /**
   * Status is adjusted first, so the handler receives the corrected status; the sequence-id check
   * runs after dispatch, including for types with no handler.
   */
  public void onRecvMsg(MsgInfo msg) {
    checkMsgStatus(msg);
    if (msgHandlers.containsKey(msg.msgtype)) {
      msgHandlers.get(msg.msgtype).onRecvMessage(msg);
    } else {
      ImLog.error("IMMgr.onRecvMsg, unknow msg msgType, msgType = "
          + msg.msgtype);
    }
    recentHandler.checkMsgSeqId(msg);
  }

  /**
   * Group counterpart, dispatching to onRecvGroupMessage and using the group sequence check.
   */
  public void onRecvGrpMsg(MsgInfo msg) {
    checkMsgStatus(msg);
    if (msgHandlers.containsKey(msg.msgtype)) {
      msgHandlers.get(msg.msgtype).onRecvGroupMessage(msg);
    } else {
      ImLog.error("IMMgr.onRecvGrpMsg, unknow msg msgType, msgType = "
          + msg.msgtype);
    }
    recentHandler.checkGrpMsgSeqId(msg);
  }
  /**
   * Decides the status of an incoming message in order. Type 12 is always set to 9, and a dir of 0
   * is left as is. Otherwise a status-7 message in the chat ChatService reports as current becomes
   * 9. Failing that, a status-7 message whose sstamp is at or below the sync-read stamp becomes 9:
   * a read stamp of 2000 marks messages at 1990 or 2000 but leaves 2010 at 7. Without a ready
   * database the table check is skipped, and lookup errors are logged and ignored.
   */
  public void checkMsgStatus(MsgInfo msg) {
    if (msg.msgtype == 12) {
      msg.msgStatus = 9;
      ImLog.debug("IMMgr.checkMsgStatus, chatid=" + msg.slId
          + ", is Event msg.");
    } else if (msg.dir == 0) {
      ImLog.debug("IMMgr.checkMsgStatus, chatid=" + msg.slId
          + ", is send msg.");
    } else {
      boolean isGroupMsg = (msg.category == 2);
      if (ChatService.getInstance().isCurrentChat(msg.slId, msg.peerAppid,
          isGroupMsg)
          && msg.msgStatus == 7) {
        msg.msgStatus = 9;
        ImLog.debug("IMMgr.checkMsgStatus, chatid=" + msg.slId
            + ", in chat.");
      } else {
        if (!dbReady.get()) {
          ImLog.debug("IMMgr.checkMsgStatus, chatid=" + msg.slId
              + ", db is not ready.");
          return;
        }

        try {
          IMSyncReadItem item = ImDBService.getInstance()
              .getSyncReadTable()
              .getSyncItem(msg.slId, msg.category, msg.peerAppid);
          if (null != item && item.rstamp >= msg.sstamp
              && msg.msgStatus == 7) {
            ImLog.debug("IMMgr.checkMsgStatus, msg had read"
                + " in the other device," + " chatid=" + msg.slId + ", stamp="
                + msg.sstamp + ", readStamp=" + item.rstamp);
            msg.msgStatus = 9;
          }
        } catch (Exception e) {
          ImLog.error("IMMgr.checkMsgStatus, ex=" + e.getMessage());
        }
      }
    }
  }

  /**
   * The batch add is posted even for a null or empty list, but a new chatlist_version, the current
   * time in milliseconds, is stored only when messages arrived. pullChatListIfNeeded treats a
   * missing version as needing a full pull, so an empty first pull leaves the next login pulling
   * again.
   */
  public void onPullChatList(List<MsgInfo> msgs) {
    ImLog.info("onPullChatList msg list size: "
        + ((msgs == null) ? 0 : msgs.size()));
    BatchAddChatListTask task = new BatchAddChatListTask(this, msgs, true);
    TaskScheduler.getInstance().post(task);
    if (msgs != null && !msgs.isEmpty()) {
      long ts = System.currentTimeMillis();
      PreferenceHelper.apply(PreferenceHelper.getInstance().putString("chatlist_version",
              Long.toString(ts)));
    }
  }

  /**
   * Calls the listener directly on the caller's thread, unlike the posted notify methods.
   */
  public void notifyTextPair(int category, String origin, String trans) {
    getAppInfo().getListener().onTextPair(category, origin, trans);
  }

  /**
   * Removes the resend record first, so the reply stops retries even when the message row is gone.
   * Result 0 stores status 5, and any other result code is stored as the status itself, so a code
   * of 3 leaves status 3. The server stamp becomes msgId, flag 3 is written through
   * SendC2CMsgTask, unread state and a report are posted, and failures are also counted as a
   * sender event.
   */
  public void onIMSendMsgRes(String cmid, long sstamp, long cts, int rc,
      byte devType) {
    ImLog.debug("ImMgr.onIMSendMsgRes, rescode=" + rc + ", msgUuid=" + cmid
        + ", msgId=" + sstamp + ", cts=" + cts + ", devType=" + devType);

    this.sendRecord.removeEntry(cmid);

    MsgStore db = ImDBService.getInstance().getMsgStore();
    if (null != db) {
      MsgInfo msg = db.getMsgByUuid(cmid);
      if (null != msg) {
        boolean isSent = rc == 0;

        msg.msgId = sstamp;

        msg.msgStatus = isSent ? 5 : rc;
        msg.flag = 3;

        SendC2CMsgTask task = new SendC2CMsgTask(msg);
        TaskScheduler.getInstance().post(task);

        updateUnreadState(msg);

        ReportTask rt = new ReportTask(this, cmid, msg.msgStatus, msg.fileStatus);
        TaskScheduler.getInstance().post(rt);

        if (!isSent) {
          TimingTracker.recordEvent("sender", "cmid", cmid);
        }
      }
    }
  }

  /**
   * Group counterpart, writing through SendGroupMsgTask.
   */
  public void onIMSendGroupMsgRes(String cmid, long sstamp, long cts, int rc,
      byte devType) {
    ImLog.debug("ImMgr.onIMSendGroupMsgRes, rescode=" + rc + ", msgUuid="
        + cmid + ", msgId=" + sstamp + ", cts=" + cts + ", devType=" + devType);

    this.sendRecord.removeEntry(cmid);

    GroupMsgCache db = ImDBService.getInstance().getGroupMsgCache();
    if (null != db) {
      MsgInfo msg = db.getMsgByUuid(cmid);
      if (null != msg) {
        boolean isSent = rc == 0;

        msg.msgId = sstamp;

        msg.msgStatus = isSent ? 5 : rc;
        msg.flag = 3;

        SendGroupMsgTask task = new SendGroupMsgTask(msg);
        TaskScheduler.getInstance().post(task);

        updateUnreadState(msg);

        ReportTask rt = new ReportTask(this, cmid, msg.msgStatus, msg.fileStatus);
        TaskScheduler.getInstance().post(rt);

        if (!isSent) {
          TimingTracker.recordEvent("sender", "cmid", cmid);
        }
      }
    }
  }

  /**
   * appid carries the category here: 1 reads the single-chat store and any other value the group
   * cache. Success hands the recall to MessageRecallTask, while failure writes status 16 with flag
   * 2 and reports it. Either way the cancel record is removed and the listener hears through
   * notifyCancelRes.
   */
  public void onCancelMsgRes(int errCode, String msgId, int appid) {
    ImLog.debug("onCancelMsgRes, res=" + errCode + ",msgUuid=" + msgId
        + ",category=" + appid);

    if (errCode == 0) { // ok
      MessageRecallTask task = new MessageRecallTask(this, appid, msgId);
      TaskScheduler.getInstance().post(task);
    } else { // error happened
      MsgInfo msg = null;
      if (appid == 1) {
        msg = ImDBService.getInstance().getMsgStore()
            .getMsgByUuid(msgId);
        if (null != msg) {
          msg.msgStatus = 16;
          msg.flag = 2;
          SendC2CMsgTask task = new SendC2CMsgTask(msg);
          TaskScheduler.getInstance().post(task);
        }
      } else {
        msg = ImDBService.getInstance().getGroupMsgCache()
            .getMsgByUuid(msgId);
        if (null != msg) {
          msg.msgStatus = 16;
          msg.flag = 2;
          SendGroupMsgTask task = new SendGroupMsgTask(msg);
          TaskScheduler.getInstance().post(task);
        }
      }
      if (null != msg) {
        updateUnreadState(msg);

        ReportTask rt = new ReportTask(this, msgId, msg.msgStatus, msg.fileStatus);
        TaskScheduler.getInstance().post(rt);
      }
    }

    sendRecord.removeEntry(msgId);
    notifyCancelRes(errCode, msgId, appid);
  }

  /**
   * Applies a recall from the other side and acks it at once by category, without waiting for the
   * task to run.
   */
  public void onMsgRecall(MsgInfo msg) {
    MessageRecallTask task = new MessageRecallTask(this, msg);
    TaskScheduler.getInstance().post(task);
    ackOne(msg.category, msg.msgId);
  }

  public HashMap<String, Integer> getMsgSearchMap() {
    return this.msgUuidCounts;
  }

  /**
   * Category 1 results go to onRetry and all others to onSkip. Both run on TaskScheduler.
   */
  public void notifyCancelRes(final int res, final String msgUuid,
      final int category) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        if (category == 1) {
          getAppInfo().getListener().onRetry(res, msgUuid);
        } else {
          getAppInfo().getListener().onSkip(res, msgUuid);
        }
      }
    });
  }

  /**
   * Runs on the caller's thread and skips a null listener.
   */
  public void notifyUploadState(String msgUuid, int status) {
    ImListener l = this.appInfo.getListener();
    if (l != null) {
      l.onUploadState(msgUuid, status);
    }
  }

  /**
   * Posts an unread update for the chat list entry keyed by slId, category and peerAppid. The
   * status and sstamp are read when the task is built, so callers set the new status before
   * calling, and later changes to msg do not reach the task.
   */
  public void updateUnreadState(MsgInfo msg) {
    final String key = MessageConverter.buildKeyWithType(msg.slId, msg.category,
        msg.peerAppid);

    UpdateUnreadTask task = new UpdateUnreadTask(this, key, msg.msgStatus,
        msg.sstamp);

    TaskScheduler.getInstance().post(task);
  }

  /**
   * Wraps every outgoing payload in a SyncPacket: setAppId receives the login port and the appId
   * field the given value, 401 for every caller here. The marshalled packet goes to the session's
   * sendProto.
   */
  private void sendProto(short appId, long uid, byte[] data) {
    SyncPacket syncPacket = new SyncPacket();
    syncPacket.setAppId(LoginSession.getInstance().getPort());
    syncPacket.appId = appId;
    syncPacket.uid = uid;
    syncPacket.payload = data;
    byte[] packetData = syncPacket.marshall();
    getAppInfo().getSession().sendProto(packetData);
  }

  /**
   * Posts a full pull of up to 300 entries and returns true only when no chatlist_version has been
   * saved; otherwise it returns false and posts nothing. onLoginRes passes the result to syncRead
   * as its full-sync flag.
   */
  private boolean pullChatListIfNeeded(long uid) {
    boolean needFullSync = false;
    String rev = PreferenceHelper.getInstance().getString(
        "chatlist_version", null);
    if (rev == null) { // full sync
      needFullSync = true;

      short appId = LoginSession.getInstance().getPort();
      String imei = LoginSession.getInstance().getImei();
      PullChatListTask task = new PullChatListTask(this, uid, appId, 0L, 0, 0,
          300, imei);
      TaskScheduler.getInstance().post(task);
    }
    return needFullSync;
  }

  /**
   * Posts the same 300-entry pull as a first-time sync, but always, and for myUid rather than a
   * passed uid.
   */
  public void queryChatList() {
    ImLog.debug("IMMgr.queryChatlist");

    short appId = LoginSession.getInstance().getPort();
    String imei = LoginSession.getInstance().getImei();
    PullChatListTask task = new PullChatListTask(this, this.getMyUid(), appId,
        0L, 0, 0, 300, imei);
    TaskScheduler.getInstance().post(task);
  }

  /**
   * Groups messages by chat key; the peer is the sender unless this user sent the message, in
   * which case it is the receiver. Each group keeps the message with the highest sstamp, the first
   * seen winning ties, and counts the messages at status 7. Stamps 10, 30 and 20 with statuses 7,
   * 9 and 7 give last message 30 and unread count 2. One unread task per chat is posted before the
   * report; an empty or null list only flushes, and only when fetchFromServer is set.
   */
  public void updateChatEntries(ArrayList<MsgInfo> msgs, final boolean fetchFromServer) {
    if (null != msgs && !msgs.isEmpty()) {
        final HashMap<String, ConversationEntry> map = new HashMap<String, ConversationEntry>();
        for (MsgInfo msg : msgs) {
            long peerId = msg.sender;
            if (getMyUid() == msg.sender) {
                peerId = msg.recver;
            }
            String key = MessageConverter.buildKeyWithType(peerId,
                    msg.category, msg.peerAppid);
            if (map.containsKey(key)) {
                ConversationEntry value = map
                        .get(key);
                if (value.lastMsg.sstamp < msg.sstamp) {
                    value.lastMsg = null;
                    value.lastMsg = msg;
                }
                if (msg.msgStatus == 7) {
                    value.unreadCount++;
                }
            } else {
                ConversationEntry value = new ConversationEntry(this);
                value.peerId = peerId;
                value.peerAppid = msg.peerAppid;
                value.lastMsg = msg;

                if (msg.msgStatus == 7) {
                    value.unreadCount = 1;
                } else {
                    value.unreadCount = 0;
                }
                map.put(key, value);
            }
        }

        for (Map.Entry<String, ConversationEntry> entry : map
                .entrySet()) {
            ConversationEntry value = entry.getValue();
            UpdateOfflineUnreadTask task = new UpdateOfflineUnreadTask(value.lastMsg,
                    value.unreadCount);
            TaskScheduler.getInstance().post(task);
        }

        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // toMessageInfos returns null when the database isn't ready, and that null goes to
                // onPending unchanged.
                getAppInfo().getListener().onPending(toMessageInfos(map.keySet()));
                if (fetchFromServer) {
                    getOfflineMsgHelper().flushSingleChat();
                }
            }
        });
    } else
        if (fetchFromServer) {
            getOfflineMsgHelper().flushSingleChat();
        }
  }


  /**
   * Group counterpart of updateChatEntries: the key uses slId directly instead of choosing between
   * sender and receiver, and the last step flushes group chats. Tie and unread rules are the same.
   */
  public void updateConvItems(ArrayList<MsgInfo> msgs, final boolean fetchFromServer) {
    if (null != msgs && !msgs.isEmpty()) {
        final HashMap<String, ConversationItem> map = new HashMap<String, ConversationItem>();
        for (MsgInfo msg : msgs) {
            long peerId = msg.slId;
            String key = MessageConverter.buildKeyWithType(peerId,
                    msg.category, msg.peerAppid);
            if (map.containsKey(key)) {
                ConversationItem value = map.get(key);
                if (value.lastMsg.sstamp < msg.sstamp) {
                    value.lastMsg = null;
                    value.lastMsg = msg;
                }
                if (msg.msgStatus == 7) {
                    value.unreadCount++;
                }
            } else {
                ConversationItem value = new ConversationItem(this);
                value.chatId = peerId;
                value.lastMsg = msg;

                if (msg.msgStatus == 7) {
                    value.unreadCount = 1;
                } else {
                    value.unreadCount = 0;
                }
                map.put(key, value);
            }
        }

        for (Map.Entry<String, ConversationItem> entry : map
                .entrySet()) {
            ConversationItem value = entry.getValue();
            UpdateOfflineUnreadTask task = new UpdateOfflineUnreadTask(value.lastMsg,
                    value.unreadCount);
            TaskScheduler.getInstance().post(task);
        }

        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getAppInfo().getListener().onPending(toMessageInfos(map.keySet()));
                if (fetchFromServer) {
                  getOfflineMsgHelper().flushGroupChat();
                }
            }
        });
    } else
        if (fetchFromServer) {
            getOfflineMsgHelper().flushGroupChat();
        }
  }

  /**
   * Posts an UpdateChatTask for the message with a follow-up that reloads the entry by key and
   * reports it through onPending, skipping the report when the entry is gone. The key is computed
   * now, so later changes to the message's slId, category or peerAppid do not move it.
   */
  public void refreshChatInfo(MsgInfo msg) {
    final String key = MessageConverter.buildKeyWithType(msg.slId, msg.category,
        msg.peerAppid);
    UpdateChatTask ut = new UpdateChatTask(msg, new Runnable() {
      @Override
      public void run() {
        ChatListInfo record = ImDBService.getInstance()
            .getChatListStore().getChat(key);
        if (null != record) {
          ArrayList<ImMessageInfo> messageInfos = new ArrayList<ImMessageInfo>();
          messageInfos.add(MessageConverter.fromRecord(record));
          getAppInfo().getListener().onPending(messageInfos);
        }
      }
    });
    TaskScheduler.getInstance().post(ut);
  }


  /**
   * Behaves the same as refreshChatInfo.
   */
  public void updateRecentInfo(MsgInfo msg) {
    final String key = MessageConverter.buildKeyWithType(msg.slId, msg.category,
        msg.peerAppid);
    UpdateChatTask rt = new UpdateChatTask(msg, new Runnable() {
      @Override
      public void run() {
        ChatListInfo record = ImDBService.getInstance()
            .getChatListStore().getChat(key);
        if (null != record) {
          ArrayList<ImMessageInfo> messageInfos = new ArrayList<ImMessageInfo>();
          messageInfos.add(MessageConverter.fromRecord(record));
          getAppInfo().getListener().onPending(messageInfos);
        }
      }
    });
    TaskScheduler.getInstance().post(rt);
  }

  /**
   * Upgrades using the login session's port; dbReady is not set here, only openDatabase sets it.
   */
  public void upgradeDb(long uid, short platform, DbStateListener listener) {
    ImDBService.getInstance().setContext(this.appInfo.getContext());
    ImDBService.getInstance().upgradeDB(uid, LoginSession.getInstance().getPort(), listener);
  }

  @Override
  public synchronized void onConnected() {
    ImLog.debug("IMMgr.onConnected");
  }

  @Override
  public synchronized void onConnecting() {

  }

  @Override
  public synchronized void onDisconnected() {
    ImLog.debug("IMMgr.onDisConnected");
  }

  /**
   * On res 0 the uid goes to the login session and myUid. Then, in order: the chat list is pulled
   * if no version is saved, read state is synced with that full-sync flag, the group list is
   * fetched while needSync is set, every recorded packet is resent, and the sequence checker is
   * reset. Other results are only logged.
   */
  @Override
  public synchronized void onLoginRes(int res, long uinOrGid, int flag,
      String cookie, String extra) {
    ImLog.debug("IMMgr.onLoginRes, res=" + res + ", uid=" + uinOrGid
        + ", cookie=" + cookie);

    if (res == 0) {
      LoginSession.getInstance().setUid(uinOrGid);
      this.myUid = uinOrGid;

      boolean doFullSync = pullChatListIfNeeded(uinOrGid);
      getOfflineMsgHelper().syncRead(uinOrGid, doFullSync);
      if (this.needSync) {
          fetchGroupList(uinOrGid, 5000);
      }
      getSendRecord().resendAll();
      this.recentHandler.reset();
    }
  }

  @Override
  public synchronized void onKickoff(long uid, int reason) {
  }

  @Override
  public synchronized void onLogoff(boolean force) {
    ImLog.debug("IMMgr.onLogoff");
  }

  /**
   * Forwards each packet to protoHandler under the instance lock, so packets are handled one at a
   * time alongside the other synchronized callbacks.
   */
  @Override
  public synchronized void onProto(int msgId, byte[] packet) {
    if (protoHandler != null) {
      protoHandler.dispatch(msgId, packet);
    }
  }

  @Override
  public void onBoundCorp(long uid, int cid, String cname) {

  }

  @Override
  public void onUnboundCorp(long uid, int cid, String cname) {

  }

  @Override
  public void onCidChange(long uid, int oldCid, int newCid) {

  }

  /**
   * This and the notify methods below post to TaskScheduler, so listener and callback calls run
   * there rather than on the caller's thread; the ImCallback ones skip the call when no callback
   * is set.
   */
  public void notifyGroupList(final int evt,
      final ArrayList<GroupListItem> items) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        getAppInfo().getListener().onQueue(evt, items);
      }
    });
  }

  public void notifyStatusItems(final int evt, final long id,
      final short appId, final ArrayList<IMMessage> items) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        getAppInfo().getListener().onStatusItems(evt, id, appId, items);
      }
    });
  }

  public void notifyItemsLoaded(final int evt, final long id,
      final ArrayList<IMMessage> items) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        getAppInfo().getListener().onItemsLoaded(evt, id, items);
      }
    });
  }

  private void fetchGroupList(long uid, int timeStamp) {
    getGroupInfoHelper().fetchGroupList(uid, timeStamp);
  }

  public void createGroup(ArrayList<Long> memberUids) {
    getGroupInfoHelper().createGroup(memberUids);
  }

  public void destroyGroup(long groupId) {
    getGroupInfoHelper().destroyGroup(groupId);
  }

  public void exitGroup(long groupId) {
    getGroupInfoHelper().exitGroup(groupId);
  }

  public void setGroupPermits(long groupId, HashMap<String, Boolean> permits) {
    getGroupInfoHelper().setGroupPermits(groupId, permits);
  }

  public void fetchGroupPermits(long groupId) {
    getGroupInfoHelper().fetchGroupPermits(groupId);
  }

  /**
   * Null when the database isn't ready; findGroupInfo, getGroupList and getGroupMembers follow the
   * same rule.
   */
  public HashMap<String, Boolean> getGroupPermits(long groupId) {
    return dbReady.get() ? getGroupInfoHelper().getGroupPermits(
        groupId) : null;
  }

  public void transferGroupManager(long groupId, long newUid) {
    getGroupInfoHelper().transferGroupManager(groupId, newUid);
  }

  public void inviteGroupMembers(long gid, ArrayList<Long> uins) {
    getGroupInfoHelper().inviteGroupMembers(gid, uins);
  }

  public void removeGroupMembers(long gid, ArrayList<Long> uins) {
    getGroupInfoHelper().removeGroupMembers(gid, uins);
  }


  /**
   * Builds a mask of the fields being changed: 1 name, 2 info, 4 avatar. For example, a name and
   * avatar with a null info give 5. An empty string still counts as set; only null is left out.
   */
  public void updateGroupInfo(long gid, String name, String info, String avatar) {
    int flag = 0;
    if (name != null) {
      flag |= 1;
    }
    if (info != null) {
      flag |= 2;
    }
    if (avatar != null) {
      flag |= 4;
    }
    getGroupInfoHelper().updateGroupInfo(gid, name, info, avatar, flag);
  }

  public GroupInfoItem findGroupInfo(long groupId) {
    return dbReady.get() ? getGroupInfoHelper().findGroupInfo(groupId) : null;
  }

  public void queryGroupInfoById(long groupId) {
    getGroupInfoHelper().queryGroupInfo(groupId, false);
  }

  public ArrayList<GroupListItem> getGroupList() {
    return dbReady.get() ? ImDBService.getInstance()
        .getGListTable().getAllItems() : null;
  }

  public void addGroupToList(long groupId) {
    getGroupInfoHelper().addGroupToList(groupId);
  }

  public void removeGroupFromList(long groupId) {
    getGroupInfoHelper().removeGroupFromList(groupId);
  }

  /**
   * Returns 9 when the database isn't ready; 0 only means the clear task was posted.
   */
  public int clearGroupList() {
    if (!dbReady.get()) {
      return 9;
    }

    ClearGListTask task = new ClearGListTask();
    TaskScheduler.getInstance().post(task);

    return 0;
  }

  public ArrayList<GroupMemberItem> getGroupMembers(long groupId) {
    return dbReady.get() ? ImDBService.getInstance().getGroupMemberTable()
        .getMembers(groupId) : null;
  }

  public void fetchGroupMembers(long groupId) {
    getGroupInfoHelper().fetchGroupMembers(groupId, true);
  }

  /**
   * Reports whatever event it is given through onGroupCreated.
   */
  public void notifyGroupEvent(final int event, final long gid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupCreated(event, gid);
        }
      }
    });
  }

  public void notifyGroupRemovedFromList(final int event, final long gid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupRemovedFromList(event, gid);
        }
      }
    });

  }

  public void notifyGroupExited(final int errCode, final long gid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupExited(errCode, gid);
        }
      }
    });
  }

  public void notifyGroupMembersAdded(final int event, final long gid,
      final ArrayList<Long> invitedList) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupMembersAdded(event, gid, invitedList);
        }
      }
    });
  }


  public void notifyGroupMembersRemoved(final int event, final long gid,
      final ArrayList<Long> removedList) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupMembersRemoved(event, gid, removedList);
        }
      }
    });
  }

  public void notifyGroupManagerTransfer(final int errCode, final long gid,
      final long newUid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onManagerTransferred(errCode, gid, newUid);
        }
      }
    });
  }

  /**
   * A null entry is reported with event 1 and a null info instead of the given event. The map is
   * read when the Runnable runs, so changes the caller makes before then are seen.
   */
  public void notifyGroupInfos(final int evt, final HashMap<Long, GroupInfoItem> items) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          for (Long gid : items.keySet()) {
            if (items.get(gid) == null)
              callback.onGroupInfo(1, gid, (GroupInfoItem) null);
            else
              callback.onGroupInfo(evt, gid, items.get(gid));
          }
        }
      }
    });
  }


  public void notifyGroupMemberList(final int evt, final long gid,
      final ArrayList<GroupMemberItem> items) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupMemberList(evt, gid, items);
        }
      }
    });
  }

  /**
   * Reports through onMemberAdded.
   */
  public void notifyGroupInfoChange(final int evt, final long gid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onMemberAdded(evt, gid);
        }
      }
    });
  }

  public void notifyGroupAddedToList(final int evt, final long gid) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupAddedToList(evt, gid);
        }
      }
    });
  }

  public void notifyGroupInfoUpdate(final int errcode, final long gid,
      final String name, final String info, final String avatar) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupNameChanged(errcode, gid, name, info);
        }
      }
    });
  }

  public void notifyGroupPermitsSet(final int errcode, final long gid,
      final HashMap<String, Boolean> permits) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupMemberSettings(errcode, gid, permits);
        }
      }
    });
  }

  public void notifyGroupPermitsGet(final int errcode, final long gid,
      final HashMap<String, Boolean> permits) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupSettingsMap(errcode, gid, permits);
        }
      }
    });
  }

  /**
   * Reports through onGroupKicked with the given ts, result and extension.
   */
  public void notifyCallbackInfo(final long ts, final int result,
                                 final String extension) {
	TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
		ImCallback callback = getAppInfo().getCallback();
        if (null != callback) {
          callback.onGroupKicked(ts, result, extension);
        }
      }
    });
  }

  /**
   * Refreshes the current chat in ChatService before posting the read sync; both steps are skipped
   * when the database isn't ready or the sync-read table is missing.
   */
  public void flushReadStates() {
    if (dbReady.get() && ImDBService.getInstance().getSyncReadTable() != null) {
      ChatService.getInstance().refreshCurrentChat();
      TaskScheduler.getInstance().post(new SyncReadTask(this));
    }
  }

  /**
   * Parses each raw item, sets peerAppid to 0 for chat type 2, drops invalid items and merges
   * duplicates, keeping the larger read stamp; the return counts distinct items only. Two items
   * for one chat at stamps 100 and 150 give one item at 150 and a count of 1. With no items or no
   * ready database, nothing is stored and offline sync starts directly when fetchFromServer is
   * set; otherwise SyncReadStateTask gets the merged list and the flag.
   */
  public int handlePimSyncRead(PimSyncRead pimSyncRead, boolean fetchFromServer) {
    int itemCount = 0;

    if (null == pimSyncRead.getSyncReadItems() || 0 == pimSyncRead.getSyncReadItems().length) {
      if (fetchFromServer) {
        getOfflineMsgHelper().startOfflineSync(getMyUid());
      }
      return itemCount;
    }

    if (!dbReady.get()) {
      if (fetchFromServer) {
        getOfflineMsgHelper().startOfflineSync(getMyUid());
      }
      return itemCount;
    }

    ArrayList<IMSyncReadItem> items = new ArrayList<IMSyncReadItem>();
    int len = pimSyncRead.getSyncReadItems().length;
    for (int i = 0; i < len; i++) {
      PimSyncReadItem obj = new PimSyncReadItem();
      obj.unmarshall(pimSyncRead.getSyncReadItems()[i]);

      IMSyncReadItem item = new IMSyncReadItem();
      item.chatId = obj.getChatId();
      item.chatType = obj.getType();
      // group chats carry no peer app id
      if (item.chatType == 2) {
        item.peerAppid = 0;
      } else {
        item.peerAppid = obj.getPeerAppId();
      }
      item.rstamp = obj.getStamp();

      if (!item.isValid()) {
        ImLog.error("IMMgr.onPIMSyncRead, stamp == 0, item=" + item.toString());
        continue;
      }

      // contains and indexOf rely on IMSyncReadItem.equals, so what counts as a duplicate is
      // decided there.
      if (items.contains(item)) {
        IMSyncReadItem tmp = items.get(items.indexOf(item));

        if (null != tmp && tmp.rstamp < item.rstamp) {
          ImLog.debug("IMMgr.onPIMSyncRead,duplcate info,"
              + " old/new rstamp=" + tmp.rstamp + "/" + item.rstamp + ",tmp="
              + item.toString());
          tmp.rstamp = item.rstamp;
        }

      } else {
        items.add(item);
        ++itemCount;
        ImLog.debug("IMMgr.onPIMSyncRead, item=" + item.toString()
            + ", peerAppid=" + (int) obj.getPeerAppId());
      }
    }

    SyncReadStateTask task = new SyncReadStateTask(this, items, fetchFromServer);
    TaskScheduler.getInstance().post(task);

    return itemCount;
  }

  /**
   * Only op 0 is handled. Unlike handlePimSyncRead, items are neither validated nor merged, each
   * stamp goes to ChatService at once, and SyncStampTask stores the list only while the offline
   * helper reports both group and single flushing.
   */
  public void onSyncData(int op, byte[] payload) {
    if (op == 0) {
      PimSyncRead moPimSyncRead = new PimSyncRead();
      moPimSyncRead.unmarshall(payload);
      ArrayList<IMSyncReadItem> items = new ArrayList<IMSyncReadItem>();
      int len = moPimSyncRead.getSyncReadItems().length;
      for (int i = 0; i < len; i++) {
        PimSyncReadItem obj = new PimSyncReadItem();
        obj.unmarshall(moPimSyncRead.getSyncReadItems()[i]);
        IMSyncReadItem item = new IMSyncReadItem();
        item.chatId = obj.getChatId();
        item.chatType = obj.getType();
        if (item.chatType == 2) {
          item.peerAppid = 0;
        } else {
          item.peerAppid = obj.getPeerAppId();
        }
        item.rstamp = obj.getStamp();
        items.add(item);
        ChatService.getInstance().updateSyncStamp(item.chatId, item.chatType, item.peerAppid,
            item.rstamp);
      }
      if (getOfflineMsgHelper().isGroupFlushing() && getOfflineMsgHelper().isSingleFlushing()) {
        SyncStampTask task = new SyncStampTask(items);
        TaskScheduler.getInstance().post(task);
      }
    }
  }
  /**
   * Searches the local group-info table on TaskScheduler, reports the result through onInfoList
   * and then records the elapsed time.
   */
  public void queryGroupInfoSync(final String queryKey) {
	TaskScheduler.getInstance().post(new Runnable() {
	  public void run() {
		long ts = System.currentTimeMillis();
		final List<GroupInfoItem> result = ImDBService.getInstance().
				getGInfoLocalSearchTable().search(queryKey);
		notifyInfoList(queryKey, result);
		TimingTracker.recordEvent("lsginfo", "time",
				(System.currentTimeMillis() - ts));
	  }
	});
  }

  public void notifyInfoList(String query, List<GroupInfoItem> items) {
	ImListener l = this.appInfo.getListener();
	if (l != null) {
	  l.onInfoList(query, items);
	}
  }

  /**
   * Reads from the local table the groups that include uid and reports them through onInfo, on
   * TaskScheduler.
   */
  public void syncGroupInfo(final long uid) {
	TaskScheduler.getInstance().post(new Runnable() {
	  @Override
	  public void run() {
		List<GroupInfoItem> items = ImDBService.getInstance()
				.getGInfoTable().searchByMember(uid);
		notifyGroupInfoList(uid, items);
	  }
	});
  }

   private void notifyGroupInfoList(long uid,
      List<GroupInfoItem> items) {
    ImListener l = this.appInfo.getListener();
    if (l != null) {
      l.onInfo(uid, items);
    }
  }


  /**
   * Searches the single-chat store on TaskScheduler and converts each hit without the type-100
   * decoding used elsewhere. The results go to onListed, and the timing event uses the first count
   * entry.
   */
  public void searchMsg(final String msgUuid, final long partnerId) {
	TaskScheduler.getInstance().post(new Runnable() {
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();

		    List<MsgInfo> msgList = ImDBService.getInstance()
				  .getMsgStore().searchMsgs(msgUuid, partnerId);
		    List<IMMessage> results = new ArrayList<IMMessage>();
		    for (MsgInfo msg : msgList) {
		      results.add(MessageConverter.toContent(msg));
		    }
		    notifyLocalSearchMsg(msgUuid, results);

		    Long[] counts = ImDBService.getInstance().getMsgCount(LoginSession
        		.getInstance().getUid());
		    if (null != counts) {
		    	HashMap<String, Object> params = new HashMap<String, Object>();
		    	params.put("time", System.currentTimeMillis() - startTime);
		    	params.put("search_count", results.size());
		    	params.put("msg_num", counts[0]);
		    	TimingTracker.recordEvent("ilsm", params);
		    }
		}
	});
  }


  /**
   * Group counterpart, reporting through onReply and recording the second count entry.
   */
  public void searchGrpMsg(final String msgUuid, final long groupId) {
	TaskScheduler.getInstance().post(new Runnable() {
	@Override
	public void run() {
	  long startTime = System.currentTimeMillis();

	  List<MsgInfo> msgList = ImDBService.getInstance()
		   .getGroupMsgCache().searchMsgs(msgUuid, groupId);
	  List<IMMessage> results = new ArrayList<IMMessage>();
	  for (MsgInfo msg : msgList) {
	    results.add(MessageConverter.toContent(msg));
  	  }
  	  notifyLocalSearchGrpMsg(msgUuid, results);

  	  Long[] counts = ImDBService.getInstance().getMsgCount(LoginSession
		  .getInstance().getUid());
	  if (null != counts) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("time", System.currentTimeMillis() - startTime);
		params.put("search_count", results.size());
		params.put("msg_num", counts[1]);
		TimingTracker.recordEvent("ilsm", params);
	  }
	}
  	});
  }

  public void notifyLocalSearchMsg(String searchKey, List<IMMessage> messageContent) {
    ImLog.debug("IMMgr notifyLocalSearchMsgInfo searchKey: " + searchKey
        + " list size\uFF1A "
        + ((messageContent == null)? 0 : messageContent.size()));
    ImListener l = this.appInfo.getListener();
    if (l != null) {
        l.onListed(searchKey, messageContent);
    }
  }

  public void notifyLocalSearchGrpMsg(String searchKey,
            List<IMMessage> messageContent) {
    ImLog.debug("IMMgr notifyLocalSearchGrpMsgInfo searchKey: " + searchKey
        +  " list size\uFF1A " + ((messageContent == null)? 0 : messageContent.size()));
    ImListener l = this.appInfo.getListener();
    if (l != null) {
      l.onReply(searchKey, messageContent);
    }
  }

  public void notifyStatusEx(int op, long ts, short appId, int errCode) {
    ImListener l = this.appInfo.getListener();
    if (l != null) {
      l.onStatusEx(op, ts, appId, errCode);
    }
  }

  /**
   * Adding to an empty buffer posts a PendingMsgFlushTask with a delay of 500, and messages added
   * before it runs join the same batch. The emptiness check runs once without the lock and again
   * under syncLock, and the add itself happens in a separate locked block afterward. An add to a
   * non-empty buffer schedules nothing.
   */
  public void addPendingMsg(IMMessage msg) {
	  if (this.pendingMsgs.isEmpty()) {
	    synchronized(this.syncLock) {
	      if (this.pendingMsgs.isEmpty()) {
	        Runnable task = new PendingMsgFlushTask(this);
		    TaskScheduler.getInstance().postDelayed(task, 500);
	      }
	    }
	  }

	  synchronized(this.syncLock) {
	    this.pendingMsgs.add(msg);
	  }
  }
}
