/*
 * Pulls chat history from the server and turns the results into stored messages, listener
 * callbacks, events and file downloads. Each pull method reads the port, imei and uid from
 * LoginSession, builds a pull task and posts it to TaskScheduler. Group pulls first need a join
 * timestamp. If one was fetched for that group in the last 30 minutes, the copy saved under
 * "grp_jts_<gid>" is reused. Otherwise a GroupJoinJtsQueryTask is posted with the pending pull
 * task, and handleLastSeqResult is where a pending task gets its timestamp and is posted. The
 * check*HistoryMsgs and on*Msg methods take pulled pages, drop messages already stored by uuid,
 * fill local paths and pass the rest on. Each constructor sets only one of listener and pubManager
 * and leaves the other null, so the IM methods need the ImClient constructor and the
 * public-account methods need the PubMgr one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class for handling chat history messages
 * (pulling, converting, and delivering history results).
 * For public accounts it also turns pulled history pages into local message updates and result
 * events. Each request runs as a scheduled task, and its result comes back through the on*
 * callbacks.
 */
public class HistoryMsgHelper {

    /**
     * Receives results of the single-chat and group paths and supplies the folder, status checks
     * and chat updates. It stays null when the PubMgr constructor is used.
     */
    private ImClient listener = null;

    /**
     * Maps a group id to the time in ms at which handleLastSeqResult last stored a join timestamp
     * for it. Entries are added only on a successful query and are removed only by clear().
     */
    private ConcurrentHashMap<Long, Long> lastPullTimes = new ConcurrentHashMap<>();

    /**
     * Set when the helper serves a public account's chats (the pull and on*Msg methods below).
     */
    private PubMgr pubManager = null;

    public HistoryMsgHelper(ImClient listener) {
        this.listener = listener;
    }

    public HistoryMsgHelper(PubMgr pubManager) {
        this.pubManager = pubManager;
    }

    public ImClient getListener() {
        return this.listener;
    }

    /**
     * 拉取群聊天信息
     *
     * @param gid
     * @param mids 要拉取的消息id列表
     */
    public void pullGrpMsgsWithList(long gid, ArrayList<Long> mids) {
        short srv = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();

        // In this argument order a group pull puts 0 in the peer slot, gid in the group slot and 0
        // as the type. pullMsgsByList fills the peer and type slots instead. The page size passed
        // here is 100.
        final PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(listener, from_uid, srv, mids, 0, 100, imei, 0, gid, (short) 0);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            // For example, a timestamp fetched 20 minutes ago (1 200 000 ms < 1 800 000) is reused
            // without asking the server. After 30 minutes the query runs again.
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                // A missing preference yields 0, and that 0 is set on the task as is.
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().post(task);
                return;
            }
        }

        // The pull itself is not posted here. The query task gets this helper and the pending
        // task, and handleLastSeqResult sets the timestamp on such a task and posts it.
        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, imei, gid, task);
        TaskScheduler.getInstance().post(jtsTask);
    }

    /**
     * 拉取单聊/临时群 聊天信息
     *
     * @param ouid
     * @param otype
     * @param mids
     */
    public void pullMsgsByList(long ouid, short otype, ArrayList<Long> mids) {
        short srv = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();

        // Single and temporary-group pulls skip the join timestamp step and are posted at once.
        final PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(listener, from_uid, srv, mids, 0, 100, imei, ouid, 0, otype);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * 拉取群漫游消息
     *
     * @param gid
     * @param limit
     * @param timestamp
     */
    public void pullGrpHistoryMsgs(long gid, int limit, long timestamp) {
        short srv = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();
        // For example, a limit of 250 is logged and becomes 100. Zero or negative limits pass
        // unchanged.
        if (limit > 100) {
            ImLog.error("HistoryMsgHelper.pullGrpHistoryMsgs, query too much msgs, limit=" + limit);
            limit = 100;
        }
        // Same group flow as pullGrpMsgsWithList, except that a start timestamp takes the place of
        // the id list.
        final PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(listener, from_uid, srv, timestamp, 0, limit, imei, 0, gid, (short) 0);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().post(task);
                return;
            }
        }

        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, imei, gid, task);

        TaskScheduler.getInstance().post(jtsTask);
    }

    /**
     * Capped at 100 like the group variant but posted directly, with no join timestamp step.
     */
    public void pullHistoryMsg(long ouid, int limit, short otype, long timestamp) {
        short srv = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();
        if (limit > 100) {
            ImLog.error("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = 100;
        }
        final PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(listener, from_uid, srv, timestamp, 0, limit, imei, ouid, 0, otype);

        TaskScheduler.getInstance().post(task);
    }

    public void pullRoamMsgs(long id, long ouid, short otype, int limit) {
        // An id of 0 is replaced by Long.MAX_VALUE, which lies above every real id. The limit is
        // not capped in either roam method.
        long mid = id;
        if (mid == 0)
            mid = Long.MAX_VALUE;
        short srv = LoginSession.getInstance().getPort();
        long from_uid = LoginSession.getInstance().getUid();
        String imei = LoginSession.getInstance().getImei();

        final PullHistoryMsgByIdTask task = new PullHistoryMsgByIdTask(listener, from_uid, srv, mid, 0, limit, imei, ouid, 0, otype);
        TaskScheduler.getInstance().post(task);
    }

    public void pullGrpRoamMsgs(long id, long gid, int limit) {
        long mid = id;
        if (mid == 0)
            mid = Long.MAX_VALUE;
        short srv = LoginSession.getInstance().getPort();
        String ip = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();

        // Group roam pulls go through the same 30-minute join timestamp check as the other group
        // pulls.
        final PullHistoryMsgByIdTask task = new PullHistoryMsgByIdTask(listener, from_uid, srv, mid, 0, limit, ip, 0, gid, (short) 0);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().post(task);
                return;
            }
        }

        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, ip, gid, task);

        TaskScheduler.getInstance().post(jtsTask);
    }

    /**
     * A nonzero retcode reports status 1 with no list, and a null or empty page reports 0 with no
     * list. isFlag selects the path the log calls first login: the page is trimmed by
     * clearOldestMsg, listener.checkMsgStatus sets each status, and chat entries are updated.
     */
    public void checkHistoryMsgs(int retcode, long type, short otype, ArrayList<MsgInfo> msgs, boolean isFlag) {
        if (retcode != 0) {
            listener.notifyStatusItems(1, type, otype, null);
        } else if (msgs != null && !msgs.isEmpty()) {
            if (isFlag) {
                // clearOldestMsg sees the whole page, before duplicates are removed.
                clearOldestMsg(false, msgs);
            }

            ArrayList<MsgInfo> toReceiveMsgList = new ArrayList<>();
            for (MsgInfo msg : msgs) {
                // Messages whose uuid is already in the message store are skipped. They get no
                // status, no paths and no download, and they are left out of the callback. For
                // example, 3 pulled with 1 stored forwards 2.
                if (ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) == null) {
                    if (isFlag) {
                        listener.checkMsgStatus(msg);
                    } else {
                        // Without isFlag, dir 1 messages get status 9 and all others keep theirs.
                        msg.msgStatus = msg.dir == 1 ? 9 : msg.msgStatus;
                    }
                    toReceiveMsgList.add(msg);
                }
            }

            ArrayList<MsgInfo> needFileList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                // Every new message gets fileStatus 11 and flag -1, whatever its type.
                msg.fileStatus = 11;
                msg.flag = -1;
                String sdfolder = listener.getImFolder();
                // Type 2 sets content, type 3 sets content_reserve2 and content_reserve3, and type
                // 4 sets reserve_string1 plus width and height read from content_reserve3 when
                // reserve32_1 is 4, else from content_reserve1. These three types are queued for
                // download. Type 8 gets a local content path but is not downloaded, and other
                // types are left alone.
                switch (msg.msgtype) {
                    case 2:
                        msg.content = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 3:
                        msg.content_reserve2 = sdfolder + FileUtils.getFileName(msg.content);
                        msg.content_reserve3 = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 4:
                        msg.reserve_string1 = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        msg.reserve32_2 = (msg.reserve32_1 == 4) ? ImageUtils.getWidthParam(msg.content_reserve3) : ImageUtils.getWidthParam(msg.content_reserve1);
                        msg.reserve32_3 = (msg.reserve32_1 == 4) ? ImageUtils.getHeightParam(msg.content_reserve3) : ImageUtils.getHeightParam(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 8:
                        msg.content = sdfolder + FileUtils.getFileName(msg.content_reserve3);
                        break;
                    default:
                        break;
                }
            }
            // 更新会话内容
            ChatMessageBatchTask t = new ChatMessageBatchTask(toReceiveMsgList, null, false);
            ProtoWorker.getInstance().post(t);
            // Chat entries are updated only on the isFlag path and only when at least one message
            // is new.
            if (isFlag && !toReceiveMsgList.isEmpty()) {
                ImLog.debug("--------first login checkHistory update chat = " + toReceiveMsgList.get(0).slId + "------");
                listener.updateChatEntries(toReceiveMsgList, false);
            }

            // 回调接口
            ArrayList<IMMessage> resultList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                IMMessage m = MessageConverter.toContent(msg);
                resultList.add(m);
            }
            // When every message was a duplicate, this reports code 0 with an empty list rather
            // than null, unlike the empty-page branch.
            listener.notifyStatusItems(0, type, otype, resultList);

            // 下载文件
            if (!needFileList.isEmpty()) {
                for (int i = 0; i < needFileList.size(); i++) {
                    // Each request takes kind 2, the remote location in content_reserve1,
                    // reserve_string3 and the message itself. retryPendingTasks runs once after
                    // all of them are added.
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2, needFileList.get(i).content_reserve1, needFileList.get(i).reserve_string3, needFileList.get(i)));
                }
                DownloadManager.getInstance().retryPendingTasks();
            }
        } else {
            listener.notifyStatusItems(0, type, otype, null);
        }
    }

    /**
     * Group counterpart of checkHistoryMsgs with the same steps. It checks the group message cache
     * for duplicates, stores through BatchAddGrpMsgTask, updates through updateConvItems, and
     * reports through notifyItemsLoaded, which takes no otype.
     */
    public void checkGrpHistoryMsgs(int retcode, long type, ArrayList<MsgInfo> msgs, boolean isFlag) {
        if (retcode != 0) {
            listener.notifyItemsLoaded(1, type, (ArrayList<IMMessage>) null);
        } else if (msgs != null && !msgs.isEmpty()) {
            if (isFlag) {
                clearOldestMsg(true, msgs);
            }

            ArrayList<MsgInfo> toReceiveMsgList = new ArrayList<>();
            for (MsgInfo msg : msgs) {
                if (ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) == null) {
                    if (isFlag) {
                        listener.checkMsgStatus(msg);
                    } else {
                        msg.msgStatus = msg.dir == 1 ? 9 : msg.msgStatus;
                    }
                    toReceiveMsgList.add(msg);
                }
            }

            ArrayList<MsgInfo> needFileList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                msg.fileStatus = 11;
                msg.flag = -1;
                String sdfolder = listener.getImFolder();
                switch (msg.msgtype) {
                    case 2:
                        msg.content = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 3:
                        msg.content_reserve2 = sdfolder + FileUtils.getFileName(msg.content);
                        msg.content_reserve3 = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 4:
                        msg.reserve_string1 = sdfolder + FileUtils.getFileName(msg.content_reserve1);
                        msg.reserve32_2 = (msg.reserve32_1 == 4) ? ImageUtils.getWidthParam(msg.content_reserve3) : ImageUtils.getWidthParam(msg.content_reserve1);
                        msg.reserve32_3 = (msg.reserve32_1 == 4) ? ImageUtils.getHeightParam(msg.content_reserve3) : ImageUtils.getHeightParam(msg.content_reserve1);
                        needFileList.add(msg);
                        break;
                    case 8:
                        msg.content = sdfolder + FileUtils.getFileName(msg.content_reserve3);
                        break;
                    default:
                        break;
                }
            }
            // 更新会话内容
            BatchAddGrpMsgTask t = new BatchAddGrpMsgTask(toReceiveMsgList, null, false);
            ProtoWorker.getInstance().post(t);
            if (isFlag && !toReceiveMsgList.isEmpty()) {
                ImLog.debug("--------first login checkHistory update chat = " + toReceiveMsgList.get(0).slId + "------");
                listener.updateConvItems(toReceiveMsgList, false);
            }

            // 回调接口
            ArrayList<IMMessage> resultList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                IMMessage m = MessageConverter.toContent(msg);
                resultList.add(m);
            }
            listener.notifyItemsLoaded(0, type, resultList);

            // 下载文件
            if (!needFileList.isEmpty()) {
                for (int i = 0; i < needFileList.size(); i++) {
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2, needFileList.get(i).content_reserve1, needFileList.get(i).reserve_string3, needFileList.get(i)));
                }
                DownloadManager.getInstance().retryPendingTasks();
            }
        } else {
            listener.notifyItemsLoaded(0, type, (ArrayList<IMMessage>) null);
        }
    }

    /**
     * A result counts as a success only when code is 0 and jumpTs is nonzero. Any path that does
     * not post a task ends in the failure report: for example, code 0 with jumpTs 0 and no cached
     * value, or a success with a null task.
     */
    public void handleLastSeqResult(int code, long tuin, long jumpTs, PullHistoryMsgBaseTask task) {
        if (code == 0 && jumpTs != 0) { // 成功
            // 保存到本地 preference
            PreferenceHelper.save(PreferenceHelper.getInstance().putLong("grp_jts_" + tuin, jumpTs));

            // 保存本次查询的时间
            lastPullTimes.put(tuin, System.currentTimeMillis());

            // 再次发起query请求
            if (task != null) {
                task.setJumpTimestamp(jumpTs);
                TaskScheduler.getInstance().post(task);
                return;
            }
        } else { //jts 服务器端查询失败
            // On failure, a nonzero timestamp from an earlier success is used instead.
            long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + tuin, 0);
            if (jumpTimestamp != 0) { // 使用本地缓存的jts
                if (task != null) {
                    task.setJumpTimestamp(jumpTimestamp);
                    TaskScheduler.getInstance().post(task);
                    return;
                }
            }
        }
        TimingTracker.recordEvent("hstyer");
        // Failure is reported as code 1 under the group id.
        listener.notifyItemsLoaded(1, tuin, (ArrayList<IMMessage>) null);
    }

    /**
     * Forgets the fetch times, so the next pull for any group queries the join timestamp again.
     * The saved preferences are kept.
     */
    public void clear() {
        lastPullTimes.clear();
    }

    /**
     * Acts only on pages of 100 or more. It picks the message with the smallest sstamp and posts a
     * group or single-chat task built from it.
     */
    private void clearOldestMsg(boolean isGrp, ArrayList<MsgInfo> toReceiveMsgList) {
        if (toReceiveMsgList != null && toReceiveMsgList.size() >= 100) {
            MsgInfo oldMsg = null;
            for (int index = 0; index < toReceiveMsgList.size(); ++index) {
                MsgInfo msg = toReceiveMsgList.get(index);
                // The comparison is strict, so on a tie the earliest one in the list wins. For
                // example, sstamps 7, 3, 3 pick the first 3.
                if (oldMsg == null || oldMsg.sstamp > msg.sstamp) {
                    oldMsg = msg;
                }
            }

            if (oldMsg != null) {
                ImLog.debug("HistoryMsgHelper.clearOldMsg, oldest=" + oldMsg.toString());

                Runnable saveTask;
                if (isGrp) {
                    saveTask = new SendGroupMsgTask(oldMsg);
                } else {
                    saveTask = new SendC2CMsgTask(oldMsg);
                }
                ProtoWorker.getInstance().post(saveTask);
            }
        }
    }

    /**
     * 拉取历史消息，limit最多为100
     */
    public void pullHistoryMsg(long requestType, long pageSize, long input, short appid, String token, long excludeMsgId, int limit) {
        // Caps the page at 100. A larger limit is logged and clipped, not rejected.
        if (limit > 100) {
            PubLog.debug("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = 100;
        }
        // The task takes the own uid, the time, the public account (its "ps") and the peer (0 for a
        // plain public-account chat, else the customer-service peer).
        PullPubHistoryByTimeTask task = new PullPubHistoryByTimeTask(pubManager, pubManager.getPubUid(), appid, input, requestType, pageSize, limit, token);
        TaskScheduler.getInstance().post(task); //这里把请求参数都封装成一个task, 交给调度器执行
    }

    /**
     * Reports that the user read a pushed public-account message. No server endpoint for the report
     * is known, so it is kept as a tracking event ("pubread") with the message and account ids.
     */
    public void reportRead(long openId, long peerUid, long pubUid, short appid, String token, long msgId, int pushType) {
        // token is accepted but is not put into the event parameters.
        TimingTracker.recordEvent("pubread", reportParams(openId, peerUid, pubUid, appid, msgId, pushType));
    }

    /**
     * Reports that a pushed public-account message reached this device; a tracking event
     * ("pubsent"), as reportRead.
     */
    public void reportSent(long openId, long peerUid, long pubUid, short appid, String token, long msgId, int pushType) {
        TimingTracker.recordEvent("pubsent", reportParams(openId, peerUid, pubUid, appid, msgId, pushType));
    }

    /**
     * Builds the parameter map for both report events. The ids are boxed, so appid stays a Short,
     * under the short keys read by the tracker.
     */
    private static java.util.HashMap<String, Object> reportParams(long openId, long peerUid, long pubUid, short appid,
                                                                  long msgId, int pushType) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("openid", openId);
        params.put("peeruid", peerUid);
        params.put("u", pubUid);
        params.put("ai", appid);
        params.put("msgid", msgId);
        params.put("pushtype", pushType);
        return params;
    }

    public void pullHistoryByMsgId(long requestType, long pageSize, long inputMsg, short appid, String token, long minMsgId, int limit) {
        // A minMsgId of 0 means no upper bound. It is replaced by Long.MAX_VALUE, which lies above
        // every id.
        if (minMsgId == 0) {
            minMsgId = Long.MAX_VALUE;
        }
        // Unlike the time-based pull, this one gets no limit cap and no pub uid argument, only
        // pubManager.
        PullPubHistoryByMsgIdTask task = new PullPubHistoryByMsgIdTask(pubManager, inputMsg, appid, minMsgId, requestType, pageSize, limit, token);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * A nonzero rescode posts result code 1 with no list. A null or empty list posts code 0 with
     * no list. Only the last branch touches the store or the cache.
     */
    public void onPullHistoryMsg(int rescode, ArrayList<PubMsgInfo> result) {
        if (rescode != 0) {
            HistoryMsgResult r = new HistoryMsgResult(pubManager, 1, null);
            EventBus.getInstance().post(r);
        } else if (result == null || result.isEmpty()) {
            HistoryMsgResult r = new HistoryMsgResult(pubManager, 0, null);
            EventBus.getInstance().post(r);
        } else {
            PubLog.info("HistoryMsgHelper.onPullHistoryMsg, len=" + result.size());
            //只处理不重复的消息
            ArrayList<PubMsgInfo> msgs = new ArrayList<PubMsgInfo>();
            for (PubMsgInfo msg : result) {
                // Messages whose uuid is already in the message store are dropped, so a repeated
                // page adds nothing.
                if (PubDBService.getInstance().getMsgDao().getMsg(msg.msgUuid) == null) {
                    // Only messages from other senders get a status: type 2 gets 11 and every
                    // other type gets 9. Own messages keep the status they arrived with.
                    if (msg.sender != pubManager.getPubUid()) { //别人发出来的
                        if (msg.msgType == 2) {
                            msg.msgStatus = 11;
                        } else {
                            msg.msgStatus = 9;
                        }
                    }
                    msgs.add(msg);
                }
            }

            // A local file path is voiceDir plus the file name of the field that holds the remote
            // location. Which fields are read and written depends on the message type.
            for (PubMsgInfo msg : msgs) {
                // This path sets flag 4095 instead of the -1 used in the IM paths, and it queues
                // no downloads.
                msg.fileStatus = 11;
                msg.flag = 4095;
                String voiceDir = pubManager.getVoiceDir();
                switch (msg.msgType) {
                    case 2: {
                        msg.content = voiceDir + FileUtils.getFileName(msg.contentReserve1);
                    }
                    break;
                    case 3: {
                        msg.contentReserve2 = voiceDir + FileUtils.getFileName(msg.content);
                        msg.contentReserve3 = voiceDir + FileUtils.getFileName(msg.contentReserve1);
                    }
                    break;
                    case 4: {
                        msg.reserveString1 = voiceDir + FileUtils.getFileName(msg.contentReserve1);
                        //文件消息添加宽高信息
                        msg.reserve32_2 = msg.reserve32_1 == 4 ? PubImageUtils.parseWidth(msg.contentReserve3) : PubImageUtils.parseWidth(msg.contentReserve1);
                        msg.reserve32_3 = msg.reserve32_1 == 4 ? PubImageUtils.parseHeight(msg.contentReserve3) : PubImageUtils.parseHeight(msg.contentReserve1);
                    }
                    break;
                    case 8: {
                        msg.content = voiceDir + FileUtils.getFileName(msg.contentReserve3);
                    }
                    break;
                }
            }
            //取sstamp最大的消息(相同时取先出现的)
            PubMsgInfo last = null;
            // For example, sstamps 5, 9, 9 keep the first 9. Reassigning msg only changes what
            // ends up in last; msgs itself is untouched.
            for (PubMsgInfo msg : msgs) {
                if (last != null && last.sstamp >= msg.sstamp) {
                    msg = last;
                }
                last = msg;
            }
            // The batch event carries every new message, but only the one picked above goes
            // through saveMsgToDb.
            AddPubMsgsTask event = new AddPubMsgsTask(msgs, null, false);
            // The batch goes out as an event on EventBus, not as a ProtoWorker task as in the IM
            // paths.
            EventBus.getInstance().post(event);

            // last is null only when every pulled message was already stored. The events below are
            // still posted, with empty lists.
            if (last != null) {
                pubManager.saveMsgToDb(last);
            }

            ArrayList<PubMessage> pubMsgs = new ArrayList<PubMessage>();
            for (PubMsgInfo msg : msgs) {
                PubMessage m = MessageCodec.toOutMessage(msg);
                pubMsgs.add(m);
            }
            // When all messages were duplicates, this posts code 0 with an empty list, while the
            // empty-page branch posts null.
            HistoryMsgResult r = new HistoryMsgResult(pubManager, 0, pubMsgs);
            EventBus.getInstance().post(r);

            //只有初始化后才更新缓存
            if (pubManager.isInitialized()) {
                // Before initialization the new messages reach listeners only through the events.
                pubManager.updatePubCache(msgs);
            }
        }
    }

    /**
     * Null or empty input returns without posting any event, so pubManagers hear nothing. Here "from
     * someone else" means dir == 1 rather than a sender comparison. fileStatus and flag are left
     * as they are, and only types 2 and 4 get local paths.
     */
    public void onHistoryMsgs(ArrayList<PubMsgInfo> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        PubLog.info("ImMgr.onHistoryMsgs, len=" + msgs.size());
        ArrayList<PubMsgInfo> lst = new ArrayList<PubMsgInfo>();
        for (PubMsgInfo msg : msgs) {
            // Same uuid check as onPullHistoryMsg, so stored messages are dropped.
            if (PubDBService.getInstance().getMsgDao().getMsg(msg.msgUuid) == null) {
                if (msg.dir == 1) {
                    if (msg.msgType == 2) {
                        msg.msgStatus = 11;
                    } else {
                        msg.msgStatus = 9;
                    }
                }
                lst.add(msg);
            }
        }
        // Set only by type 2 or type 4 messages.
        boolean update = false;
        for (PubMsgInfo msg : lst) {
            // Unlike onPullHistoryMsg, types 3 and 8 get no paths here.
            String voiceDir = pubManager.getVoiceDir();
            switch (msg.msgType) {
                case 2: {
                    update = true;
                    msg.content = voiceDir + FileUtils.getFileName(msg.contentReserve1);
                }
                break;
                case 4: {
                    update = true;
                    msg.reserveString1 = voiceDir + FileUtils.getFileName(msg.contentReserve1);
                    //从contentReserve1取宽高 or 从contentReserve3中取
                    msg.reserve32_2 = msg.reserve32_1 == 4 ? PubImageUtils.parseWidth(msg.contentReserve3) : PubImageUtils.parseWidth(msg.contentReserve1);
                    msg.reserve32_3 = msg.reserve32_1 == 4 ? PubImageUtils.parseHeight(msg.contentReserve3) : PubImageUtils.parseHeight(msg.contentReserve1);
                }
                break;
            }
        }
        // Posted even when lst is empty because every message was a duplicate.
        AddPubMsgsTask event = new AddPubMsgsTask(lst, null, false);
        EventBus.getInstance().post(event);

        ArrayList<PubMessage> result = new ArrayList<PubMessage>();
        for (PubMsgInfo msg : lst) {
            PubMessage m = MessageCodec.toOutMessage(msg);
            result.add(m);
        }
        // Goes out as an OffLineMsgResult, not a HistoryMsgResult. It carries code 0 even when
        // every message was a duplicate and the list is empty.
        OffLineMsgResult r = new OffLineMsgResult(pubManager, 0, result);
        EventBus.getInstance().post(r);

        //只有初始化后且有文件类消息时才更新缓存
        if (pubManager.isInitialized() && update) {
            pubManager.updatePubCache(lst);
        }
    }
}
