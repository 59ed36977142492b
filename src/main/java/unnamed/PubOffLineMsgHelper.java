package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pulls offline public-account messages, reconciles them with the local store and acks duplicates
 * back to the server.
 */
public class PubOffLineMsgHelper {
    //是否允许拉取离线消息
    private static boolean canPull = true;
    private PubMgr pubManager = null;

    public PubOffLineMsgHelper(PubMgr m) {
        pubManager = m;
    }

    /**
     * Starts the offline sync of the logged-in account: with needSyncRead the read stamps since
     * the last sync come first (their result then pulls the latest messages), else the latest
     * messages are pulled at once.
     */
    public void onLogin(long pubId, boolean needSyncRead) {
        if (needSyncRead) {
            pullOffLineSince(pubId, false);
        } else {
            pullOffLineLatest(pubId);
        }
    }

    public void pullOffLineSince(long pubId, boolean canRetry) {
        short appid  = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        long since = PubPrefs.getInstance().getLong("pub_sync_read_stamp", 0);
        //往前多取7天
        if (since > 1000 * 60 * 60 * 24 * 7) {
            since -= 1000 * 60 * 60 * 24 * 7;
        }
        PullOfflineSyncReadTask task = new PullOfflineSyncReadTask(pubManager, pubId, appid, 1, imei, since);
        // With canRetry the task waits 1000 ms; otherwise it runs at once.
        TaskScheduler.getInstance().postDelayed(task, canRetry ? 1000 : 0);
    }

    public void pullOffLineLatest(long pubId) {
        canPull = false;
        short appid  = LoginSession.getInstance().getPort();
        String imei = LoginSession.getInstance().getImei();
        PullPubOffLineMsgTask task = new PullPubOffLineMsgTask(pubManager, pubId, appid, 1, 0, 0, 200, imei);
        TaskScheduler.getInstance().post(task);
    }

    /**
     * msgs must not be null, because its size is logged before any check.
     */
    public void onOffLineMsgs(ArrayList<PubMsgInfo> msgs, boolean sort) {
        PubLog.info("PubOffLineMsgHelper.onOffLineMsgs, len=" + msgs.size());
        ArrayList<PubMsgInfo> lst = new ArrayList<PubMsgInfo>();
        ArrayList<Long> duplicate = new ArrayList<Long>();
        for (PubMsgInfo msg : msgs) {
            if (PubDBService.getInstance().getMsgDao().getMsg(msg.msgUuid) == null) {
                pubManager.checkMsgStatus(msg);
                lst.add(msg);
            } else {
                // Messages already stored by uuid are collected by msgId and acked in one call
                // instead of being processed again.
                duplicate.add(msg.msgId);
            }
        }
        if (!duplicate.isEmpty()) {
            pubManager.ackPubMsgs(duplicate, false);
        }
        for (PubMsgInfo msg : lst) {
            // Offline messages start with fileStatus 0, while history pages use 11.
            msg.fileStatus = 0;
            msg.flag = 4095;
            String voiceDir = pubManager.getVoiceDir();
            switch(msg.msgType) {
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
                    msg.reserve32_2 = msg.reserve32_1 == 4 ? PubImageUtils.parseWidth(msg.contentReserve3)  : PubImageUtils.parseWidth(msg.contentReserve1);
                    msg.reserve32_3 = msg.reserve32_1 == 4 ? PubImageUtils.parseHeight(msg.contentReserve3) : PubImageUtils.parseHeight(msg.contentReserve1);
                }
                break;
                case 8: {
                    msg.content = voiceDir + FileUtils.getFileName(msg.contentReserve3);
                }
            }
        }
        // The batch event is skipped for an empty list, but grouping, OffLineMsgsEvent and the
        // cache update still run with it.
        if (!lst.isEmpty()) {
            AddPubMsgsTask event = new AddPubMsgsTask(lst, pubManager, true);
            EventBus.getInstance().post(event);
        }

        //离线消息需要群组化处理
        pubManager.groupMsgByChat(lst, sort);

        ArrayList<PubMessage> pubMsgs = new ArrayList<PubMessage>();
        for (PubMsgInfo msg : lst) {
            PubMessage m = MessageCodec.toOutMessage(msg);
            pubMsgs.add(m);
        }
        OffLineMsgsEvent event = new OffLineMsgsEvent(pubManager, pubMsgs);
        EventBus.getInstance().post(event);

        if (pubManager.isInitialized()) {
            pubManager.updatePubCache(lst);
        }
    }

    public void onOffLineSyncRead(int rescode, SyncRead result, boolean pullAfter) {
        if (rescode == 0 && result != null) {
            //使用服务器时间
            long current = pubManager.getClient().getHub().lookupCid(System.currentTimeMillis());
            int cnt = pubManager.onPubSyncRead(result, pullAfter);
            //统计同步读取公众号信息耗时
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("count", cnt);
            params.put("net", NetworkMonitor.getNetworkType(pubManager.getClient().getContext()));
            TimingTracker.endTiming("pbscss", String.valueOf(pubManager.getPubUid()), params);
            //更新时间戳
            PubPrefs.applyEdits(PubPrefs.getInstance().editLong("pub_sync_read_stamp", current));
        } else {
            //发生错误
            PubLog.info("OfflineMsgHelper.onOffLineSyncRead,rescode=" + rescode);
            TimingTracker.recordEvent("pbscer");
            TimingTracker.cancelTiming("pbscss", String.valueOf(pubManager.getPubUid()));
            // On failure with pullAfter, falls back to pullOffLineLatest, which also blocks
            // further pulls until reset.
            if (pullAfter) {
                this.pullOffLineLatest(pubManager.getPubUid());
            }
        }
    }

    public void reset() {
        canPull = true;
        pubManager.getClient().getListener().onReady();
    }

    public boolean isPullAllowed() {
        return canPull;
    }
}
