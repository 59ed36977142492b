package unnamed;

/**
 * Group form of DeleteC2CChatTask: removes the message from the group store, updates the chat
 * list entry the same way and reports code 0 for the uuid through the listener's onGroupMsgDeleted, the
 * group result.
 */
public class DeleteGroupChatTask implements Runnable {
    private final ImClient client;
    private final String msgUuid;

    public DeleteGroupChatTask(ImClient client, String msgUuid) {
        this.client = client;
        this.msgUuid = msgUuid;
    }

    @Override
    public void run() {
        GroupMsgCache store = ImDBService.getInstance().getGroupMsgCache();
        if (store == null) {
            return;
        }
        MsgInfo msg = store.getMsgByUuid(msgUuid);
        store.removeMsgByUuid(msgUuid);
        if (msg != null) {
            DeleteC2CChatTask.showLatest(client, msg, store.getLatestMsg(msg.slId));
        }
        ImListener listener = client.getAppInfo().getListener();
        if (listener != null) {
            listener.onGroupMsgDeleted(0, msgUuid);
        }
    }
}
