/*
 * Tracks which chat is currently open and records read-sync items for it. joinChat stores the chat
 * id, app id and group flag plus a snapshot of the chat-list row, then queues a MarkReadTask;
 * refreshCurrentChat and leaveChat compare against or reuse that state. addSyncReadItem turns a
 * row's cts into an IMSyncReadItem saved on ProtoWorker unless a stored item or a sync stamp
 * already covers it. syncStamps keeps the highest stamp per chat key, fed by updateSyncStamp.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatService {
    private static ChatService instance = null;

    /**
     * Zero means no chat is open; isCurrentChat and refreshCurrentChat test for it.
     */
    private long chatId = 0;
    private short peerAppid = 0;
    private boolean isGroup = false;

    /**
     * Read when a MarkReadTask is built, and inside leaveChat's posted job at the time that job
     * runs.
     */
    ImClient listener = null;

    /**
     * Row captured by joinChat; refreshCurrentChat compares against it but never replaces it.
     */
    private ChatListInfo currentChat = null;
    private HashMap<String, Long> syncStamps = new HashMap<>();

    // 全局单例 线程安全
    public static ChatService getInstance() {
        // The unlocked check skips the lock once an instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ChatService.class) {
                if (instance == null) {
                    instance = new ChatService();
                }
            }
        }
        return instance;
    }
    // 资源释放 线程安全
    public static void release() {
        if (instance != null) {
            synchronized (ChatService.class) {
                if (instance != null) {
                    // State is cleared before the instance is dropped, and the next getInstance
                    // builds a new one with an empty stamp map.
                    instance.reset();
                    instance = null;
                }
            }
        }
    }

    private ChatService() {
    }

    // 清空当前会话状态与同步时间戳
    private void reset() {
        clearChatState();
        syncStamps.clear();
    }

    // 清空当前会话信息
    private void clearChatState() {
        chatId = 0;
        peerAppid = 0;
        isGroup = false;
    }

    /**
     * Reads currentChat at call time, so joinChat must assign it first; the task then runs on
     * ProtoWorker with the callback attached.
     */
    private void postSyncTask(long chatId, short peerAppid, boolean isGroup, boolean allRead, Runnable callback) {
        MarkReadTask task = new MarkReadTask(listener, chatId, peerAppid, isGroup, allRead, currentChat);
        task.setCallback(callback);
        ProtoWorker.getInstance().post(task);
    }

    public void addSyncReadItem(long chatId, short peerAppid, boolean isGroup) {
        // Nothing happens unless the chat-list store has a row for this key; that row's cts
        // becomes the item's lstamp.
        String key = MessageConverter.buildKeyWithType(chatId, MessageConverter.sessionTypeOf(isGroup), peerAppid);
        if (ImDBService.getInstance().getChatListStore() != null) {
            ChatListInfo info = ImDBService.getInstance().getChatListStore().getChat(key);
            if (info != null) {
                IMSyncReadItem syncItem = new IMSyncReadItem();
                syncItem.chatId = chatId;
                syncItem.chatType = MessageConverter.sessionTypeOf(isGroup);
                syncItem.peerAppid = peerAppid;
                syncItem.lstamp = info.cts;
                if (ImDBService.getInstance().getSyncReadTable() != null) {
                    IMSyncReadItem lastItem = ImDBService.getInstance().getSyncReadTable().getSyncItem(syncItem.chatId, syncItem.chatType, syncItem.peerAppid);
                    if (lastItem != null) {
                        // 已存在不早于当前的同步项，无需再加
                        if (lastItem.lstamp >= syncItem.lstamp) {
                            return;
                        }
                        // Keeps the stored rstamp so saving the newer lstamp does not lose it.
                        syncItem.rstamp = lastItem.rstamp;
                    }
                    // Example: cts 1000 with a stored item at lstamp 900 passes the check above; a
                    // sync stamp of 1200 then skips the save, while 0 (none recorded) or 950 lets
                    // SaveSyncItemTask run.
                    long lastSyncTS = getSyncStamp(syncItem.chatId, syncItem.chatType, syncItem.peerAppid);
                    if (lastSyncTS != 0 && syncItem.lstamp <= lastSyncTS) {
                        ImLog.debug("ChatService.addSyncReadItem, dont add item, lstamp < lastSyncTS");
                    } else {
                        SaveSyncItemTask saveTask = new SaveSyncItemTask(syncItem);
                        ProtoWorker.getInstance().post(saveTask);
                    }
                }
            }
        }
    }

    public synchronized void setListener(ImClient listener) {
        this.listener = listener;
    }

    public synchronized void joinChat(long chatId, short peerAppid, boolean isGroup) {
        // The same key starts the "ijc" timing here and is handed to JoinReportTask, which ends it
        // when run.
        String key = MessageConverter.buildKeyWithType(chatId, isGroup ? 2 : 1, peerAppid);
        TimingTracker.startTiming("ijc", key);
        this.chatId = chatId;
        this.peerAppid = peerAppid;
        this.isGroup = isGroup;
        if (isGroup) {
            key = MessageConverter.buildKeyWithType(chatId, 2, peerAppid);
        }
        // Assigned before postSyncTask, which passes this field to the MarkReadTask.
        this.currentChat = ImDBService.getInstance().getChatListStore().getChat(key);
        // 有未读消息时记录已读同步项
        if (currentChat != null && currentChat.unread > 0) {
            addSyncReadItem(chatId, peerAppid, isGroup);
        }
        postSyncTask(chatId, peerAppid, isGroup, false, new JoinReportTask(key));

        ImLog.debug("ChatService.joinChat, chatId=" + chatId + ", peerAppid=" + peerAppid + ", isGroup=" + isGroup);
    }

    /*
     * 当前会话的聊天列表项有变化时，补记一次已读同步项
     */
    public synchronized void refreshCurrentChat() {
        if (chatId != 0) {
            int typ = isGroup ? 2 : 1;
            String key = MessageConverter.buildKeyWithType(chatId, typ, peerAppid);
            ChatListInfo newChat = ImDBService.getInstance().getChatListStore().getChat(key);
            // Returns early only when the row still matches the snapshot taken in joinChat; a
            // missing row falls through to addSyncReadItem, which then does nothing.
            if (newChat != null && newChat.isSameChat(currentChat)) {
                return;
            }
            addSyncReadItem(chatId, peerAppid, isGroup);
        }
    }

    public synchronized void leaveChat(long chatId, short peerAppid, boolean isGroup) {

        addSyncReadItem(chatId, peerAppid, isGroup);

        // isGroup is not compared, so a matching chat id and app id clear the state for either
        // kind of chat.
        if (chatId == this.chatId && peerAppid == this.peerAppid) {
            clearChatState();
        }

        ImLog.debug("ChatService.leaveChat, chatId=" + chatId + ", peerAppid=" + peerAppid + ", isGroup=" + isGroup);
        // 退出聊天后将聊天列表中该会话的未读数置为0
        ProtoWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MsgInfo msgInfo;
                if (isGroup) {
                    msgInfo = ImDBService.getInstance().getGroupMsgCache().getLatestMsg(chatId);
                } else {
                    msgInfo = ImDBService.getInstance().getMsgStore().getLatestMsg(chatId, peerAppid);
                }

                if (listener != null) {
                    if (msgInfo != null) {
                        ChatListInfo chatInfo = MessageConverter.toRecord(msgInfo);
                        chatInfo.unread = 0;
                        ChatListInfo origChatInfo = ImDBService.getInstance().getChatListStore().getChat(chatInfo.key);
                        // The row is rewritten with unread 0 and reported through onPending only
                        // when a row already exists and its msgUuid differs, ignoring case, from
                        // the latest message's; otherwise the stored row is left unchanged.
                        if (origChatInfo != null && !origChatInfo.msgUuid.equalsIgnoreCase(chatInfo.msgUuid)) {
                            ImDBService.getInstance().getChatListStore().addChatItem(chatInfo);
                            ArrayList<ImMessageInfo> imList = new ArrayList<>();
                            imList.add(MessageConverter.fromRecord(chatInfo));
                            listener.getAppInfo().getListener().onPending(imList);
                        }
                    }
                }
            }
        });
    }

    public synchronized boolean isCurrentChat(long chatId, short peerAppid, boolean isGroup) {
        if (this.chatId == 0) return false;
        // Group chats match on id alone, ignoring peerAppid; one-to-one chats also need the app id
        // and a non-group current chat. Example: with group 42 on app 3 open, (42, 7, true) gives
        // true and (42, 3, false) gives false.
        if (isGroup) {
            if (chatId == this.chatId && this.isGroup) return true;
        } else {
            if (!this.isGroup && chatId == this.chatId && peerAppid == this.peerAppid)
                return true;
        }
        return false;
    }

    public synchronized boolean isCurrentChatOfType(long chatId, short peerAppid, int chatType) {
        // Only chatType 2 counts as group; any other value is checked as a one-to-one chat.
        boolean isGroupChat = (chatType == 2);
        if (this.chatId == 0) return false;
        if (isGroupChat) {
            if (chatId == this.chatId && this.isGroup) return true;
        } else {
            if (!this.isGroup && chatId == this.chatId && peerAppid == this.peerAppid) return true;
        }
        return false;
    }

    public synchronized void updateSyncStamp(long chatId, int chatType, short peerAppid, long syncStamp) {
        String key = MessageConverter.buildKeyWithType(chatId, chatType, peerAppid);
        // Keeps the maximum: with 500 stored, 400 changes nothing and 600 replaces it.
        if (syncStamps.containsKey(key)) {
            if (syncStamps.get(key) < syncStamp) {
                syncStamps.put(key, syncStamp);
            }
        } else {
            syncStamps.put(key, syncStamp);
        }
    }

    public synchronized long getSyncStamp(long chatId, int chatType, short peerAppid) {
        String key = MessageConverter.buildKeyWithType(chatId, chatType, peerAppid);
        if (syncStamps.containsKey(key)) {
            return syncStamps.get(key);
        }
        // 0 stands for no stamp, which addSyncReadItem treats as nothing to compare against.
        return 0;
    }
}
