package unnamed;

import java.util.ArrayList;

/**
 * Turns pulled history pages into local message updates and result events. Each request runs as a
 * scheduled task, and its result comes back through the on* callbacks.
 */
public class HistoryMsgHelper {
    private ImManager imManager = null;

    public HistoryMsgHelper(ImManager im) {
        imManager = im;
    }

    /**
     * 拉取历史消息，limit最多为100
     */
    public void pullHistoryMsg(long requestType, long pageSize, long input, short appid, String token, long excludeMsgId, int limit) {
        // Caps the page at 100. A larger limit is logged and clipped, not rejected.
        if (limit > 100) {
            ImLogger2.debug("HistoryMsgHelper.pullHistoryMsg, query too much msgs, limit=" + limit);
            limit = 100;
        }
        PullHistoryMsgTask task = new PullHistoryMsgTask(imManager, input, appid, excludeMsgId, requestType, pageSize, limit, token);
        TaskScheduler.getInstance().schedule(task); //这里把请求参数都封装成一个task, 交给调度器执行
    }

    public void pullHistoryByMsgId(long requestType, long pageSize, long inputMsg, short appid, String token, long minMsgId, int limit) {
        // A minMsgId of 0 means no upper bound. It is replaced by Long.MAX_VALUE, which lies above
        // every id.
        if (minMsgId == 0) {
            minMsgId = Long.MAX_VALUE;
        }
        PullHistoryMsgByTimeTask task = new PullHistoryMsgByTimeTask(imManager, inputMsg, appid, minMsgId, requestType, pageSize, limit, token);
        TaskScheduler.getInstance().schedule(task);
    }

    /**
     * A nonzero rescode posts result code 1 with no list. A null or empty list posts code 0 with
     * no list. Only the last branch touches the store or the cache.
     */
    public void onPullHistoryMsg(int rescode, ArrayList<ImMessage> result) {
        if (rescode != 0) {
            HistoryMsgResult r = new HistoryMsgResult(imManager, 1, null);
            EventBus.getInstance().post(r);
        } else if (result == null || result.isEmpty()) {
            HistoryMsgResult r = new HistoryMsgResult(imManager, 0, null);
            EventBus.getInstance().post(r);
        } else {
            ImLogger2.info("HistoryMsgHelper.onPullHistoryMsg, len=" + result.size());
            //只处理不重复的消息
            ArrayList<ImMessage> msgs = new ArrayList<ImMessage>();
            for (ImMessage msg : result) {
                // Messages whose uuid is already in the message store are dropped, so a repeated
                // page adds nothing.
                if (ImCacheManager.getInstance().getMessageStore().findByUuid(msg.msgUuid) == null) {
                    // Only messages from other senders get a status: type 2 gets 11 and every
                    // other type gets 9. Own messages keep the status they arrived with.
                    if (msg.sender != imManager.getPubUid()) { //别人发出来的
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
            for (ImMessage msg : msgs) {
                msg.fileStatus = 11;
                msg.flag = 4095;
                String voiceDir = imManager.getVoiceDir();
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
                        msg.reserve32_2 = msg.reserve32_1 == 4 ? MediaUrlUtil.parseWidth(msg.contentReserve3) : MediaUrlUtil.parseWidth(msg.contentReserve1);
                        msg.reserve32_3 = msg.reserve32_1 == 4 ? MediaUrlUtil.parseHeight(msg.contentReserve3) : MediaUrlUtil.parseHeight(msg.contentReserve1);
                    }
                    break;
                    case 8: {
                        msg.content = voiceDir + FileUtils.getFileName(msg.contentReserve3);
                    }
                    break;
                }
            }
            //取sstamp最大的消息(相同时取先出现的)
            ImMessage last = null;
            // For example, sstamps 5, 9, 9 keep the first 9. Reassigning msg only changes what
            // ends up in last; msgs itself is untouched.
            for (ImMessage msg : msgs) {
                if (last != null && last.sstamp >= msg.sstamp) {
                    msg = last;
                }
                last = msg;
            }
            // The batch event carries every new message, but only the one picked above goes
            // through saveMsgToDb.
            ImMsgBatchEvent event = new ImMsgBatchEvent(msgs, null, false);
            EventBus.getInstance().post(event);

            if (last != null) {
                imManager.saveMsgToDb(last);
            }

            ArrayList<MsgModel> pubMsgs = new ArrayList<MsgModel>();
            for (ImMessage msg : msgs) {
                MsgModel m = MsgConverter.toOutMessage(msg);
                pubMsgs.add(m);
            }
            HistoryMsgResult r = new HistoryMsgResult(imManager, 0, pubMsgs);
            EventBus.getInstance().post(r);

            //只有初始化后才更新缓存
            if (imManager.isInitialized()) {
                imManager.updatePubCache(msgs);
            }
        }
    }

    /**
     * Null or empty input returns without posting any event, so listeners hear nothing. Here "from
     * someone else" means dir == 1 rather than a sender comparison. fileStatus and flag are left
     * as they are, and only types 2 and 4 get local paths.
     */
    public void onHistoryMsgs(ArrayList<ImMessage> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        ImLogger2.info("ImMgr.onHistoryMsgs, len=" + msgs.size());
        ArrayList<ImMessage> lst = new ArrayList<ImMessage>();
        for (ImMessage msg : msgs) {
            if (ImCacheManager.getInstance().getMessageStore().findByUuid(msg.msgUuid) == null) {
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
        for (ImMessage msg : lst) {
            String voiceDir = imManager.getVoiceDir();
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
                    msg.reserve32_2 = msg.reserve32_1 == 4 ? MediaUrlUtil.parseWidth(msg.contentReserve3) : MediaUrlUtil.parseWidth(msg.contentReserve1);
                    msg.reserve32_3 = msg.reserve32_1 == 4 ? MediaUrlUtil.parseHeight(msg.contentReserve3) : MediaUrlUtil.parseHeight(msg.contentReserve1);
                }
                break;
            }
        }
        ImMsgBatchEvent event = new ImMsgBatchEvent(lst, null, false);
        EventBus.getInstance().post(event);

        ArrayList<MsgModel> result = new ArrayList<MsgModel>();
        for (ImMessage msg : lst) {
            MsgModel m = MsgConverter.toOutMessage(msg);
            result.add(m);
        }
        // Goes out as an OffLineMsgResult, not a HistoryMsgResult. It carries code 0 even when
        // every message was a duplicate and the list is empty.
        OffLineMsgResult r = new OffLineMsgResult(imManager, 0, result);
        EventBus.getInstance().post(r);

        //只有初始化后且有文件类消息时才更新缓存
        if (imManager.isInitialized() && update) {
            imManager.updatePubCache(lst);
        }
    }
}
