/*
 * Holds one chat-list row: the chat key, unread count and status, plus a copy of the latest
 * message's fields and reserve slots. ChatService loads it from the chat-list store to decide when
 * to record a read-sync item, and uses isSameChat to tell whether the row changed. copy gives an
 * independent instance and toString a log line.
 */
package unnamed;

public class ChatListInfo {
    /**
     * Chat key; chat_list holds a unique index on key, and ChatService looks rows up by it.
     */
    public String key = "";
    public short peerAppid = 0;
    public int category = 0;
    /**
     * ChatService.joinChat records a read-sync item only when this is above zero, and leaveChat
     * writes rows with it set to 0.
     */
    public int unread = 0;
    public int type = 0;
    public long msgid = 0;
    public long sender = 0; /* sender id */
    public long recver = 0; /* receiver id */
    /**
     * Stamp of the row's latest message; addSyncReadItem copies it into the sync item's lstamp.
     */
    public long cts = 0;
    public int msgStatus = 0;
    public String fromName = "";
    public String groupName = "";
    public String msgUuid = "";
    public String extension = "";
    public String content = "";
    public String content_reserve1 = "";
    public String content_reserve2 = "";
    public String content_reserve3 = "";
    public String reserve_string1 = "";
    public String reserve_string2 = "";
    public String reserve_string3 = "";
    public long reserve64_1 = 0;
    public long reserve64_2 = 0;
    public long reserve64_3 = 0;
    public int reserve32_1 = 0;
    public int reserve32_2 = 0;
    public int reserve32_3 = 0;
    public int reserve32_4 = 0;
    public int reserve32_5 = 0;

    /**
     * Returns copy() instead of calling super.clone(), so Cloneable is not needed and no
     * CloneNotSupportedException can arise.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public String toString() {
        // Prints only a subset: category, msgStatus and the reserve_string and reserve32/64 fields
        // are left out.
        final StringBuilder sb = new StringBuilder("ChatListInfo{");
        sb.append("key=").append(key);
        sb.append(", peerAppid=").append(peerAppid);
        sb.append(", unread=").append(unread);
        sb.append(", type=").append(type);
        sb.append(", msgid=").append(msgid);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromName=").append(fromName);
        sb.append(", groupName=").append(groupName);
        sb.append(", sender=").append(sender);    /* sender id */
        sb.append(", recver=").append(recver);    /* receiver id */
        sb.append(", content=").append(content);
        sb.append(", content_reserve1=").append(content_reserve1);
        sb.append(", content_reserve2=").append(content_reserve2);
        sb.append(", content_reserve3=").append(content_reserve3);
        sb.append(", extension=").append(extension);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }

    // 不复制 reserve32_5
    public ChatListInfo copy() {
        // Every copied field is a primitive or an immutable String, so changing the copy never
        // changes this object.
        ChatListInfo info = new ChatListInfo();
        info.key = key;
        info.category = category;
        info.peerAppid = peerAppid;
        info.unread = unread;
        info.type = type;
        info.msgid = msgid;
        info.sender = sender;
        info.recver = recver;
        info.cts = cts;
        info.msgStatus = msgStatus;
        info.fromName = fromName;
        info.groupName = groupName;
        info.msgUuid = msgUuid;
        info.content = content;
        info.content_reserve1 = content_reserve1;
        info.content_reserve2 = content_reserve2;
        info.content_reserve3 = content_reserve3;
        info.reserve_string1 = reserve_string1;
        info.reserve_string2 = reserve_string2;
        info.reserve_string3 = reserve_string3;
        info.reserve32_1 = reserve32_1;
        info.reserve32_2 = reserve32_2;
        info.reserve32_3 = reserve32_3;
        info.reserve32_4 = reserve32_4;
        info.reserve64_1 = reserve64_1;
        info.reserve64_2 = reserve64_2;
        info.reserve64_3 = reserve64_3;
        info.extension = extension;
        return info;
    }

    /**
     * Equal when key, msgUuid, msgStatus and unread all match, and a null argument gives false;
     * content, cts and the other fields are ignored, so refreshCurrentChat skips writing a sync
     * item when only those differ.
     */
    public boolean isSameChat(ChatListInfo other) {
        if (other == null) return false;
        return this.key.equals(other.key) &&
                this.msgUuid.equals(other.msgUuid) &&
                this.msgStatus == other.msgStatus &&
                this.unread == other.unread;
    }
}
