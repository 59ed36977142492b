package unnamed;

/**
 * Replaces a recalled message by its recall notice (an event message, type 12, status 15) in the
 * single or group message store, brings the chat list entry up to date and hands the notice to
 * the listener, which shows it in place of the message (same uuid).
 * Built either from the server's confirmation of our own recall (category and uuid: the stored
 * message becomes "你撤回了一条消息") or from a recall notice that arrived (the notice itself).
 */
public class MessageRecallTask implements Runnable {
    private final ImClient client;
    private final int category;
    private final String msgUuid;
    private final MsgInfo notice;

    public MessageRecallTask(ImClient client, int category, String msgUuid) {
        this.client = client;
        this.category = category;
        this.msgUuid = msgUuid;
        this.notice = null;
    }

    public MessageRecallTask(ImClient client, MsgInfo notice) {
        this.client = client;
        this.category = notice.category;
        this.msgUuid = notice.msgUuid;
        this.notice = notice;
    }

    @Override
    public void run() {
        ImDBService db = ImDBService.getInstance();
        boolean isGroup = category == 2;
        MsgInfo recalled = notice;
        if (recalled == null) {
            MsgInfo stored = isGroup ? db.getGroupMsgCache().getMsgByUuid(msgUuid)
                    : db.getMsgStore().getMsgByUuid(msgUuid);
            if (stored == null) {
                ImLog.error("MessageRecallTask.run, no message, uuid=" + msgUuid);
                return;
            }
            recalled = stored.copy();
            recalled.msgtype = 12;
            recalled.msgStatus = 15;
            recalled.fileStatus = 0;
            recalled.content = "你撤回了一条消息";
        }
        // every field of the stored row is rewritten
        recalled.flag = -1;
        if (isGroup) {
            GroupMsgCache store = db.getGroupMsgCache();
            if (!store.isCached(recalled.slId)) {
                store.loadGrpMsgs(recalled.slId, 0L);
            }
            store.addGrpMsg(recalled);
        } else {
            MsgStore store = db.getMsgStore();
            if (!store.hasCache(recalled.slId, recalled.peerAppid)) {
                store.loadMsgs(recalled.peerAppid, recalled.slId, 0L);
            }
            store.addMsg(recalled);
        }
        client.refreshChatInfo(recalled);
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            listener.onItem(MessageConverter.toContent(recalled));
        }
    }
}
