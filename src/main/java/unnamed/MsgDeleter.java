package unnamed;

public class MsgDeleter {
    private ImClient context = null;

    public MsgDeleter(ImClient context) {
        this.context = context;
    }

    /**
     * Type 1 reads from the MsgStore, and every other type reads from the GroupMsgCache.
     */
    public void deleteMessage(String uuid, int type) {
        MsgInfo info = null;
        // type 1 is C2C, otherwise group
        if (type == 1) {
            info = ImDBService.getInstance().getMsgStore().getMsgByUuid(uuid);
        } else {
            info = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(uuid);
        }
        // If the message no longer exists, the caller is answered with code 0.
        if (info == null) {
            if (type == 1) {
                notifyResult(1, 0, uuid);
            } else {
                notifyResult(2, 0, uuid);
            }
        } else if (info.msgId <= 0) {
            handleDeleteResult(0, uuid, type);
        } else {
            short pt = LoginSession.getInstance().getPort();
            long uid = LoginSession.getInstance().getUid();
            String imei = LoginSession.getInstance().getImei();

            // The result of the server delete is expected to come back through handleDeleteResult.
            DeleteMsgTask t = new DeleteMsgTask(context, uid, pt, 1, info.msgId, imei, type, uuid);
            TaskScheduler.getInstance().post(t);
        }
    }

    /**
     * The delete result of a message reaches the listener: onC2CMsgDeleted for a one-to-one message (type
     * 1), onGroupMsgDeleted for a group one; code 0 is success.
     */
    private void notifyResult(int type, int code, String uuid) {
        ImListener listener = context.getAppInfo().getListener();
        if (listener == null) {
            return;
        }
        if (type == 1) {
            listener.onC2CMsgDeleted(code, uuid);
        } else {
            listener.onGroupMsgDeleted(code, uuid);
        }
    }

    /**
     * Type 2 is handled as group. Every other value takes the C2C path.
     */
    public void handleDeleteResult(int errcode, String uuid, int type) {
        if (errcode == 0) {
            if (type == 2) {
                DeleteGroupChatTask task = new DeleteGroupChatTask(context, uuid);
                ProtoWorker.getInstance().post(task);
            } else {
                DeleteC2CChatTask task = new DeleteC2CChatTask(context, uuid);
                ProtoWorker.getInstance().post(task);
            }
        } else {
            if (type == 2) {
                notifyResult(2, errcode, uuid);
            } else {
                notifyResult(1, errcode, uuid);
            }
        }
    }
}
