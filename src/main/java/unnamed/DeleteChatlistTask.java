package unnamed;

/**
 * Deletes a chat from the chat list: the group uin when it is not 0, else the one-to-one chat gid
 * of app port. With appendMsg the chat's stored messages go as well.
 */
public class DeleteChatlistTask implements Runnable {
    private final ImClient client;
    private final long uin;
    private final long gid;
    private final short port;
    private final boolean appendMsg;

    public DeleteChatlistTask(ImClient client, long uin, long gid, short port, boolean appendMsg) {
        this.client = client;
        this.uin = uin;
        this.gid = gid;
        this.port = port;
        this.appendMsg = appendMsg;
    }

    @Override
    public void run() {
        ImDBService db = ImDBService.getInstance();
        if (db.getChatListStore() == null) {
            return;
        }
        boolean isGroup = uin != 0;
        String key = isGroup ? MessageConverter.buildKeyWithType(uin, 2, (short) 0)
                : MessageConverter.buildKeyWithType(gid, 1, port);
        db.getChatListStore().removeChatItem(key);
        if (appendMsg) {
            if (isGroup) {
                db.getGroupMsgCache().removeSessionMsgs(uin);
            } else {
                db.getMsgStore().removeSession(gid, port);
            }
        }
        ImLog.debug("DeleteChatlistTask.run, key=" + key + ", appendMsg=" + appendMsg
                + ", client=" + (client != null));
    }
}
