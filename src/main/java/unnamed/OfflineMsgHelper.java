/*
 * Runs the offline message sync for single and group chats. startOfflineSync clears both static
 * flushing flags and queues the first page of each pull task. handleOfflineMsgs and
 * handleOfflineGrpMsgs filter a batch for duplicates, fill in local file paths, queue storage
 * tasks and record message ids per chat. flushSingleChat and flushGroupChat pass the recorded ids
 * to the history helper, clear them and set a per-user preference that stops further collection.
 * requestSyncRead and onOffLineSyncRead handle the read-state sync; when it fails with sync set,
 * the offline pull restarts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineMsgHelper {
    /**
     * The flags are static, so every instance shares them. They start true, startOfflineSync sets
     * both to false, and each flush method sets its own flag back to true.
     */
    private static boolean singleFlushing = true;
    private static boolean groupFlushing = true;

    private ImClient imSession = null;
    /**
     * Single-chat ids are grouped by the pair of peer id and app id; group ids are grouped by
     * slId. The maps are concurrent, but the ArrayList values are not.
     */
    private ConcurrentHashMap<OfflineMsgKey, ArrayList<Long>> singleChatMsgIds = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, ArrayList<Long>> groupChatMsgIds = new ConcurrentHashMap<>();

    public OfflineMsgHelper(ImClient imSession) {
        this.imSession = imSession;
    }

    public void syncRead(long stamp, boolean delayed) {
        requestSyncRead(stamp, delayed);
    }

    /**
     * Both flags go false before the first page, seqno 0, of each pull is queued.
     */
    public void startOfflineSync(long myName) {
        groupFlushing = false;
        singleFlushing = false;
        sendOfflineSingleSync(0, myName);
        sendOfflineGroupSync(0, myName);
    }

    /**
     * The platform and cookie are read from LoginSession on every call, so each page uses the
     * session values current at that moment.
     */
    public void sendOfflineSingleSync(int seqno, long myName) {

        short platform = LoginSession.getInstance().getPort();
        String cookie = LoginSession.getInstance().getImei();

        PullOffLineMsgTask pullOffLineMsgTask
                = new PullOffLineMsgTask(imSession, myName, platform, 1, 0, 0, 200, seqno, cookie);
        TaskScheduler.getInstance().post(pullOffLineMsgTask);
    }

    public void sendOfflineGroupSync(int seqno, long myName) {

        short platform = LoginSession.getInstance().getPort();
        String cookie = LoginSession.getInstance().getImei();

        PullOfflineGrpMsgTask myTask =
                new PullOfflineGrpMsgTask(imSession, myName, platform, 1, 0, 0, 200, seqno, cookie);
        TaskScheduler.getInstance().post(myTask);

    }

    /**
     * Handles category 1 messages and skips all others entirely. A duplicate is only acknowledged;
     * a new message gets its status checked, fields reset and local paths set. New messages then
     * go, in order, to ChatMessageBatchTask, updateChatEntries and SaveConversationsTask. The last
     * two run even when no message is new.
     */
    public void handleOfflineMsgs(ArrayList<MsgInfo> msgInfos, boolean sync) {
        ImLog.debug("ImMgr.onOffLineMsgs, len=" + msgInfos.size());

        ArrayList<MsgInfo> userMsgs = new ArrayList<MsgInfo>();
        ArrayList<Long> dupMsgs = new ArrayList<Long>();

        for (MsgInfo msg : msgInfos) {

            if (msg.category == 1) {

                // check duplicate msg
                boolean isDup = false;
                // A uuid already in the MsgStore counts as a duplicate, except msgtype 12,
                // which is always processed again.
                if (ImDBService.getInstance().getMsgStore().getMsgByUuid(msg.msgUuid) != null && msg.msgtype != 12) {
                    isDup = true;
                }
                if (!isDup) {
                    // checkMsgStatus adjusts the status before fileStatus, flag and the local paths
                    // below are set.
                    imSession.checkMsgStatus(msg);
                    // Every new message gets fileStatus 0 and flag -1, after checkMsgStatus has
                    // run.
                    msg.fileStatus = 0;
                    msg.flag = -1;

                    String uuid = msg.msgUuid;
                    // The folder string is joined to each file name with no separator added.
                    String imloadPath = imSession.getImFolder();
                    switch (msg.msgtype) {
                        // content is replaced by the folder plus the file name taken from
                        // content_reserve1.
                        case 2: // img
                            msg.content = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            break;
                        case 3: // audio
                            // Audio keeps content as it is and adds two local paths, built from
                            // content and from content_reserve1.
                            msg.content_reserve2 = imloadPath + FileUtils.getFileName(msg.content);
                            msg.content_reserve3 = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            break;
                        case 4: // minivideo
                            msg.reserve_string1 = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            //记录视频的宽高参数
                            msg.reserve32_2 = msg.reserve32_1 == 4 ? ImageUtils.getWidthParam(msg.content_reserve3) : ImageUtils.getWidthParam(msg.content_reserve1);
                            // When reserve32_1 is 4, width and height are parsed from
                            // content_reserve3; otherwise they are parsed from content_reserve1.
                            msg.reserve32_3 = msg.reserve32_1 == 4 ? ImageUtils.getHeightParam(msg.content_reserve3) : ImageUtils.getHeightParam(msg.content_reserve1);
                            break;
                        case 8:
                            // Type 8 takes its local path from the file name in content_reserve3.
                            msg.content = imloadPath + FileUtils.getFileName(msg.content_reserve3);
                            break;
                    }

                    userMsgs.add(msg);
                } else {
                    dupMsgs.add(msg.msgId);
                }
                // Runs for duplicates too, so their ids are still recorded for the later flush.
                addMsgId(msg);
            }
        }

        // Duplicate ids are acknowledged in a single call, and only when there is at least one.
        if (!dupMsgs.isEmpty()) {
            ImLog.debug("ImMgr.onOffLineMsgs.dupMsgs, len=" + dupMsgs.size());
            imSession.sendAckMsgs(dupMsgs);
        }

        if (!userMsgs.isEmpty()) {
            ChatMessageBatchTask task = new ChatMessageBatchTask(userMsgs, imSession, true);
            ProtoWorker.getInstance().post(task);
        }

        // Called even with an empty list, and on the same MsgInfo objects that were posted to the
        // batch task.
        imSession.updateChatEntries(userMsgs, sync);

        ArrayList<IMMessage> imMessageList = new ArrayList<>();
        for (MsgInfo info : userMsgs) {
            // The conversion runs after the local paths and reset fields are set above.
            IMMessage imMessage = MessageConverter.toContent(info);
            imMessageList.add(imMessage);
        }

        SaveConversationsTask saveConversationTask
                = new SaveConversationsTask(imSession, imMessageList);
        ProtoWorker.getInstance().post(saveConversationTask);

        // The new messages are announced through the chat list: updateChatEntries hands the
        // changed chats to the listener, and NotificationController notifies from that change.
    }

    /**
     * The group counterpart of handleOfflineMsgs. It handles category 2 only, checks duplicates in
     * GroupMsgCache and acknowledges them through sendAckGroupMsgs. New messages are stored
     * through BatchAddGrpMsgTask and updateConvItems. Image, audio and video messages are also
     * collected in notifyMsgs, whose size is only logged.
     */
    public void handleOfflineGrpMsgs(ArrayList<MsgInfo> grpMsgs, boolean sync) {
        ImLog.debug("ImMgr.onOffLineGrpMsgs, len=" + grpMsgs.size());

        ArrayList<MsgInfo> userMsgs = new ArrayList<MsgInfo>();
        ArrayList<Long> dupMsgs = new ArrayList<Long>();
        ArrayList<MsgInfo> notifyMsgs = new ArrayList<MsgInfo>();
        // N counts the entries in notifyMsgs. Because the test is N <= 20 before the increment, N
        // takes the values 0 to 20, so up to 21 messages are collected.
        int N = 0;
        for (MsgInfo msg : grpMsgs) {

            // Only category 2 messages; here duplicates are looked up in the GroupMsgCache.
            if (msg.category == 2) {
                // check duplicate msg
                boolean isDup = false;
                if (ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(msg.msgUuid) != null && msg.msgtype != 12) {
                    isDup = true;
                }
                if (!isDup) {
                    imSession.checkMsgStatus(msg);
                    msg.fileStatus = 0;
                    msg.flag = -1;

                    String uuid = msg.msgUuid;
                    String imloadPath = imSession.getImFolder();
                    switch (msg.msgtype) {
                        case 2: // img
                            msg.content = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            if (N <= 20) {
                                notifyMsgs.add(msg);
                                N++;
                            }
                            break;
                        case 3: // audio
                            msg.content_reserve2 = imloadPath + FileUtils.getFileName(msg.content);
                            msg.content_reserve3 = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            if (N <= 20) {
                                notifyMsgs.add(msg);
                                N++;
                            }
                            break;
                        case 4: // minivideo
                            msg.reserve_string1 = imloadPath + FileUtils.getFileName(msg.content_reserve1);
                            //记录视频的宽高参数
                            msg.reserve32_2 = msg.reserve32_1 == 4 ? ImageUtils.getWidthParam(msg.content_reserve3) : ImageUtils.getWidthParam(msg.content_reserve1);
                            msg.reserve32_3 = msg.reserve32_1 == 4 ? ImageUtils.getHeightParam(msg.content_reserve3) : ImageUtils.getHeightParam(msg.content_reserve1);
                            if (N <= 20) {
                                notifyMsgs.add(msg);
                                N++;
                            }
                            break;
                        case 8:
                            // Type 8 gets a local path but is not added to notifyMsgs.
                            msg.content = imloadPath + FileUtils.getFileName(msg.content_reserve3);
                            break;
                    }
                    userMsgs.add(msg);
                } else {
                    dupMsgs.add(msg.msgId);
                }
                // As with single chats, duplicate ids are recorded too.
                addMsgId(msg);
            }
        }


        if (!dupMsgs.isEmpty()) {
            ImLog.debug("ImMgr.onOffLineGrpMsgs.dupGrpMsgs, len=" + dupMsgs.size());
            imSession.sendAckGroupMsgs(dupMsgs);
        }

        if (!userMsgs.isEmpty()) {
            BatchAddGrpMsgTask task = new BatchAddGrpMsgTask(userMsgs, imSession, true);
            ProtoWorker.getInstance().post(task);
        }

        imSession.updateConvItems(userMsgs, sync);

        ArrayList<IMMessage> imMessageList = new ArrayList<>();
        for (MsgInfo info : userMsgs) {
            IMMessage imMessage = MessageConverter.toContent(info);
            imMessageList.add(imMessage);
        }

        SaveConversationsTask saveConversationTask
                = new SaveConversationsTask(imSession, imMessageList);
        ProtoWorker.getInstance().post(saveConversationTask);

        // Announced through the chat list change of updateConvItems, as for single chats.
        // notifyMsgs keeps the messages a notification would name.
        ImLog.debug("ImMgr.onOffLineGrpMsgs, to notify=" + notifyMsgs.size());
    }

    /**
     * delayed adds 1000 ms before the task runs. The last stamp is read from "sync_read_stamp",
     * defaulting to 0. If it exceeds 604,800,000, it is moved back by that amount. Example:
     * 1,000,000,000 becomes 395,200,000, while 0 stays 0.
     */
    public void requestSyncRead(long stamp, boolean delayed) {
        int delay = delayed ? 1000 : 0;

        ImManager appInfo = imSession.getAppInfo();
        short ai = appInfo.getSession().getPort();
        String ck = appInfo.getSession().getImei();

        final String SYNC_READ_STAMP = "sync_read_stamp";
        long lastStamp = PreferenceHelper.getInstance().getLong(SYNC_READ_STAMP, 0);
        // The product is computed in int arithmetic, and its value, 604,800,000, fits below
        // Integer.MAX_VALUE, so it does not overflow.
        final long synMs = 7 * 24 * 60 * 60 * 1000; // 同步近7天数据
        if (lastStamp > synMs)
            lastStamp -= synMs;

        PullOfflineSyncTask myTask = new PullOfflineSyncTask(imSession, stamp, ai, 1, ck, lastStamp);
        TaskScheduler.getInstance().postDelayed(myTask, delay);
    }

    /**
     * Success requires rescode 0 and a non-null pimSync. On success, the new stamp is taken, the
     * read states are applied, the timing is closed with the count and network type, and the stamp
     * is saved for the next requestSyncRead. Success does not start the offline pull here.
     */
    public void onOffLineSyncRead(int rescode, PimSyncRead pimSync, boolean sync) {
        if (rescode == 0 && pimSync != null) {
            ImManager appInfo = imSession.getAppInfo();
            LoginSDK session = appInfo.getSession();
            // The stamp is taken before handlePimSyncRead runs, and only that value is saved.
            long stamp = session.lookupCid(System.currentTimeMillis());

            int count = imSession.handlePimSyncRead(pimSync, sync);
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("count", count);
            extra.put("net", NetworkMonitor.getNetworkType(appInfo.getContext()));
            TimingTracker.endTiming("imscss", String.valueOf(imSession.getMyUid()), extra);

            final String SYNC_READ_STAMP = "sync_read_stamp";
            PreferenceHelper.save(PreferenceHelper.getInstance().putLong(SYNC_READ_STAMP, stamp));
        } else {
            ImLog.debug("OfflineMsgHelper.onOffLineSyncRead,rescode=" + rescode);
            TimingTracker.recordEvent("imscer");
            TimingTracker.cancelTiming("imscss", String.valueOf(imSession.getMyUid()));

            // Only a failure with sync set restarts both offline pulls from seqno 0.
            if (sync) {
                startOfflineSync(this.imSession.getMyUid());
            }
        }
    }

    /**
     * The flag is set first, then read states are flushed, and each peer's ids are handed to
     * pullMsgsByList. Each list and then the map are cleared, and the loss-check preference is set
     * to 1, which stops addMsgId from collecting single-chat ids for this uid.
     */
    public void flushSingleChat() {
        singleFlushing = true;

        // the read states gathered while the offline messages came in go to the server
        imSession.flushReadStates();

        for (Map.Entry<OfflineMsgKey, ArrayList<Long>> entry : singleChatMsgIds.entrySet()) {
            OfflineMsgKey key = entry.getKey();
            ArrayList<Long> msgIds = entry.getValue();

            sendMsgIds(key.peerId, key.appId, false, msgIds);
            msgIds.clear();
        }
        singleChatMsgIds.clear();
        // needLossCheck returns true only for 0, and nothing in this class writes 0, so collection
        // stays off after the first flush.
        setLossCheck(1);
    }

    public void flushGroupChat() {
        groupFlushing = true;
        imSession.flushReadStates();

        for (Map.Entry<Long, ArrayList<Long>> entry : groupChatMsgIds.entrySet()) {
            long peerId = entry.getKey();
            ArrayList<Long> msgIds = entry.getValue();

            // Group ids go out with app id 0; sendMsgIds ignores the app id for groups anyway.
            sendMsgIds(peerId, (short) 0, true, msgIds);

            msgIds.clear();
        }
        groupChatMsgIds.clear();
        setGroupLossCheck(1);
    }

    public boolean isSingleFlushing() {
        return singleFlushing;
    }

    public boolean isGroupFlushing() {
        return groupFlushing;
    }

    /**
     * group selects pullGrpMsgsWithList, which takes no app id; otherwise pullMsgsByList gets the
     * peer id together with its app id.
     */
    private void sendMsgIds(long peerId, short peerAppId, boolean group, ArrayList<Long> msgIds) {
        if (group)
            imSession.getHistoryMsgHelper().pullGrpMsgsWithList( peerId, msgIds);
        else
            imSession.getHistoryMsgHelper().pullMsgsByList( peerId,
                    peerAppId, msgIds);
    }

    /**
     * A category 2 message is keyed by slId, and a category 1 message by slId plus peerAppid. Each
     * is recorded only while its loss-check preference is 0. Any exception is logged and
     * swallowed, so a failed record never stops the batch loop.
     */
    private void addMsgId(MsgInfo msgInfo) {
        try {
            if (msgInfo.category == 2) { // group msg
                if (needGroupLossCheck()) {
                    if (groupChatMsgIds.containsKey(msgInfo.slId)) {
                        groupChatMsgIds.get(msgInfo.slId).add(msgInfo.msgId);
                    } else {
                        ArrayList<Long> msgIds = new ArrayList<Long>();
                        msgIds.add(msgInfo.msgId);
                        groupChatMsgIds.put(msgInfo.slId, msgIds);
                    }
                }
            } else if (msgInfo.category == 1) { // single chat msg
                if (needLossCheck()) {
                    // A fresh key is built for each message; it finds an existing entry through
                    // OfflineMsgKey's equals and hashCode.
                    OfflineMsgKey key = new OfflineMsgKey();
                    key.peerId = msgInfo.slId;
                    key.appId = msgInfo.peerAppid;
                    if (singleChatMsgIds.containsKey(key)) {
                        singleChatMsgIds.get(key).add(msgInfo.msgId);
                    } else {
                        ArrayList<Long> msgIds = new ArrayList<Long>();
                        msgIds.add(msgInfo.msgId);
                        singleChatMsgIds.put(key, msgIds);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ImLog.error("OffLineMsgHelper.addMsgId, ex=" + ex.toString());
        }
    }

    /**
     * The key is the prefix plus an underscore plus the uid, for example
     * "IM-GRP-OFFLINE-CHECK-LOSS_42" for uid 42. A missing value reads as 0, which means collect.
     */
    private boolean needGroupLossCheck() {
        String KEY_GROUP_CHECK = "IM-GRP-OFFLINE-CHECK-LOSS";
        String key = KEY_GROUP_CHECK + "_" + this.imSession.getMyUid();
        int ret = PreferenceHelper.getInstance().getInt(key, 0);
        if (ret == 0)
            return true;
        return false;
    }

    private void setGroupLossCheck(int value) {
        String KEY_GROUP_CHECK = "IM-GRP-OFFLINE-CHECK-LOSS";
        String key = KEY_GROUP_CHECK + "_" + this.imSession.getMyUid();
        PreferenceHelper.save(PreferenceHelper.getInstance().putInt(key, value));
    }

    /**
     * Uses a separate key from the group check, so the single and group flags change
     * independently.
     */
    private boolean needLossCheck() {
        String KEY_CHECK = "IM-OFFLINE-CHECK-LOSS";
        String key = KEY_CHECK + "_" + this.imSession.getMyUid();
        int ret = PreferenceHelper.getInstance().getInt(key, 0);
        if (ret == 0)
            return true;
        return false;
    }

    private void setLossCheck(int value) {
        String KEY_CHECK = "IM-OFFLINE-CHECK-LOSS";
        String key = KEY_CHECK + "_" + this.imSession.getMyUid();
        PreferenceHelper.save(PreferenceHelper.getInstance().putInt(key, value));
    }
}
