package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class for handling chat history messages
 * (pulling, converting, and delivering history results).
 */
public class HistoryMsgHelper {

    private ImManager listener = null;

    private ConcurrentHashMap<Long, Long> lastPullTimes = new ConcurrentHashMap<>();

    public HistoryMsgHelper(ImManager listener) {
        this.listener = listener;
    }

    public ImManager getListener() {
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

        final PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(listener, from_uid, srv, mids, 0, 100, imei, 0, gid, srv);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().submit(task);
                return;
            }
        }

        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, imei, gid, task);
        TaskScheduler.getInstance().submit(jtsTask);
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

        final PullHistoryMsgByMidsTask task = new PullHistoryMsgByMidsTask(listener, from_uid, srv, mids, 0, 100, imei, ouid, 0, otype);
        TaskScheduler.getInstance().submit(task);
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
        if (limit > 100) {
            ImLog.error("HistoryMsgHelper.pullGrpHistoryMsgs, query too much msgs, limit=" + limit);
            limit = 100;
        }
        final PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(listener, from_uid, srv, timestamp, 0, limit, imei, 0, gid, (short) 0);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().submit(task);
                return;
            }
        }

        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, imei, gid, task);

        TaskScheduler.getInstance().submit(jtsTask);
    }

    public void pullHistoryMsg(long ouid, int limit, short otype, long timestamp) {
        short srv = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();
        if (limit > 100) {
            ImLog.error("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = 100;
        }
        final PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(listener, from_uid, srv, timestamp, 0, limit, imei, ouid, 0, otype);

        TaskScheduler.getInstance().submit(task);
    }

    public void pullRoamMsgs(long id, long ouid, short otype, int limit) {
        long mid = id;
        if (mid == 0)
            mid = Long.MAX_VALUE;
        short srv = LoginSession.getInstance().getPort();
        long from_uid = LoginSession.getInstance().getUid();
        String imei = LoginSession.getInstance().getImei();

        final PullHistoryMsgByIdTask task = new PullHistoryMsgByIdTask(listener, from_uid, srv, mid, 0, limit, imei, ouid, 0, otype);
        TaskScheduler.getInstance().submit(task);
    }

    public void pullGrpRoamMsgs(long id, long gid, int limit) {
        long mid = id;
        if (mid == 0)
            mid = Long.MAX_VALUE;
        short srv = LoginSession.getInstance().getPort();
        String ip = LoginSession.getInstance().getImei();
        long from_uid = LoginSession.getInstance().getUid();

        final PullHistoryMsgByIdTask task = new PullHistoryMsgByIdTask(listener, from_uid, srv, mid, 0, limit, ip, 0, gid, (short) 0);

        // 判断是否需要向服务器查询group_join_jts
        if (lastPullTimes.containsKey(gid)) {
            long lastPullTime = lastPullTimes.get(gid);
            if (System.currentTimeMillis() - lastPullTime < 1800000) { // 30*60*1000
                long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + gid, 0);
                task.setJumpTimestamp(jumpTimestamp);
                TaskScheduler.getInstance().submit(task);
                return;
            }
        }

        GroupJoinJtsQueryTask jtsTask = new GroupJoinJtsQueryTask(HistoryMsgHelper.this, from_uid, srv, ip, gid, task);

        TaskScheduler.getInstance().submit(jtsTask);
    }

    public void checkHistoryMsgs(int retcode, long type, short otype, ArrayList<MsgInfo> msgs, boolean isFlag) {
        if (retcode != 0) {
            listener.onHistoryResult(1, type, otype, null);
        } else if (msgs != null && !msgs.isEmpty()) {
            if (isFlag) {
                clearOldestMsg(false, msgs);
            }

            ArrayList<MsgInfo> toReceiveMsgList = new ArrayList<>();
            for (MsgInfo msg : msgs) {
                if (ImStoreManager.getInstance().getProfileStore().getByUuid(msg.msgUuid) == null) {
                    if (isFlag) {
                        listener.saveMessage(msg);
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
            ChatMessageBatchTask t = new ChatMessageBatchTask(toReceiveMsgList, null, false);
            ProtoWorker.getInstance().post(t);
            if (isFlag && !toReceiveMsgList.isEmpty()) {
                ImLog.debug("--------first login checkHistory update chat = " + toReceiveMsgList.get(0).slId + "------");
                listener.saveMessages(toReceiveMsgList, false);
            }

            // 回调接口
            ArrayList<IMMessage> resultList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                IMMessage m = MessageConverter.toContent(msg);
                resultList.add(m);
            }
            listener.onHistoryResult(0, type, otype, resultList);

            // 下载文件
            if (!needFileList.isEmpty()) {
                for (int i = 0; i < needFileList.size(); i++) {
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2, needFileList.get(i).content_reserve1, needFileList.get(i).reserve_string3, needFileList.get(i)));
                }
                DownloadManager.getInstance().retryPendingTasks();
            }
        } else {
            listener.onHistoryResult(0, type, otype, null);
        }
    }

    public void checkGrpHistoryMsgs(int retcode, long type, ArrayList<MsgInfo> msgs, boolean isFlag) {
        if (retcode != 0) {
            listener.onGrpHistoryResult(1, type, (ArrayList<IMMessage>) null);
        } else if (msgs != null && !msgs.isEmpty()) {
            if (isFlag) {
                clearOldestMsg(true, msgs);
            }

            ArrayList<MsgInfo> toReceiveMsgList = new ArrayList<>();
            for (MsgInfo msg : msgs) {
                if (ImStoreManager.getInstance().getFriendStore().getByUuid(msg.msgUuid) == null) {
                    if (isFlag) {
                        listener.saveMessage(msg);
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
                listener.saveGrpMessages(toReceiveMsgList, false);
            }

            // 回调接口
            ArrayList<IMMessage> resultList = new ArrayList<>();
            for (MsgInfo msg : toReceiveMsgList) {
                IMMessage m = MessageConverter.toContent(msg);
                resultList.add(m);
            }
            listener.onGrpHistoryResult(0, type, resultList);

            // 下载文件
            if (!needFileList.isEmpty()) {
                for (int i = 0; i < needFileList.size(); i++) {
                    DownloadManager.getInstance().addRequest(new DownloadRequest(2, needFileList.get(i).content_reserve1, needFileList.get(i).reserve_string3, needFileList.get(i)));
                }
                DownloadManager.getInstance().retryPendingTasks();
            }
        } else {
            listener.onGrpHistoryResult(0, type, (ArrayList<IMMessage>) null);
        }
    }

    public void handleLastSeqResult(int code, long tuin, long jumpTs, PullHistoryMsgBaseTask task) {
        if (code == 0 && jumpTs != 0) { // 成功
            // 保存到本地 preference
            PreferenceHelper.save(PreferenceHelper.getInstance().putLong("grp_jts_" + tuin, jumpTs));

            // 保存本次查询的时间
            lastPullTimes.put(tuin, System.currentTimeMillis());

            // 再次发起query请求
            if (task != null) {
                task.setJumpTimestamp(jumpTs);
                TaskScheduler.getInstance().submit(task);
                return;
            }
        } else { //jts 服务器端查询失败
            long jumpTimestamp = PreferenceHelper.getInstance().getLong("grp_jts_" + tuin, 0);
            if (jumpTimestamp != 0) { // 使用本地缓存的jts
                if (task != null) {
                    task.setJumpTimestamp(jumpTimestamp);
                    TaskScheduler.getInstance().submit(task);
                    return;
                }
            }
        }
        TimingTracker.recordEvent("hstyer");
        listener.onGrpHistoryResult(1, tuin, (ArrayList<IMMessage>) null);
    }

    public void clear() {
        lastPullTimes.clear();
    }

    private void clearOldestMsg(boolean isGrp, ArrayList<MsgInfo> toReceiveMsgList) {
        if (toReceiveMsgList != null && toReceiveMsgList.size() >= 100) {
            MsgInfo oldMsg = null;
            for (int index = 0; index < toReceiveMsgList.size(); ++index) {
                MsgInfo msg = toReceiveMsgList.get(index);
                if (oldMsg == null || oldMsg.sstamp > msg.sstamp) {
                    oldMsg = msg;
                }
            }

            if (oldMsg != null) {
                ImLog.debug("HistoryMsgHelper.clearOldMsg, oldest=" + oldMsg.toString());

                Runnable saveTask;
                if (isGrp) {
                    saveTask = new AddGrpMsgTask(oldMsg);
                } else {
                    saveTask = new MessageStoreTask(oldMsg);
                }
                ProtoWorker.getInstance().post(saveTask);
            }
        }
    }
}
