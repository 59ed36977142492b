package unnamed;

import java.util.ArrayList;

/**
 * Marks a chat read: its unread messages (status 7) become read (9) in the message store, and
 * its chat list entry gets unread count 0. With allRead every chat of the list is cleared. The
 * callback, if any, runs last.
 */
public class MarkReadTask implements Runnable {
    private final ImClient listener;
    private final long chatId;
    private final short peerAppid;
    private final boolean isGroup;
    private final boolean allRead;
    /**
     * The chat list entry when the chat was joined; null when unknown.
     */
    private final ChatListInfo currentChat;
    private Runnable callback;

    public MarkReadTask(ImClient listener, long chatId, short peerAppid, boolean isGroup, boolean allRead,
                        ChatListInfo currentChat) {
        this.listener = listener;
        this.chatId = chatId;
        this.peerAppid = peerAppid;
        this.isGroup = isGroup;
        this.allRead = allRead;
        this.currentChat = currentChat;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ImDBService db = ImDBService.getInstance();
        if (isGroup) {
            db.getGroupMsgCache().markSessionRead(chatId);
        } else {
            db.getMsgStore().markSessionRead(chatId, peerAppid);
        }
        ChatListStore chatList = db.getChatListStore();
        if (allRead) {
            ArrayList<ChatListInfo> chats = chatList.getAllChats();
            for (ChatListInfo chat : chats) {
                chatList.setUnread(chat.key, 0);
            }
        } else {
            String key = currentChat != null ? currentChat.key
                    : MessageConverter.buildKeyWithType(chatId, MessageConverter.sessionTypeOf(isGroup), peerAppid);
            chatList.setUnread(key, 0);
        }
        if (callback != null) {
            callback.run();
        }
    }
}
