package unnamed;

import java.io.Serializable;

/**
 * The key of one chat, also the id of each of its messages: the chat id (peer uid, group id or
 * public account id), the second party's uid (the sender of a message, the customer of a public
 * account), a sub id, the chat type and the peer's app channel. A public session also carries
 * its account id and a sub type (1 for accounts whose sub chats merge into one entry). Sent between screens as the "dxId" extra, so it stays serializable.
 * The callers read the same fields under several names; each name below says which.
 */
public class ChatSession implements Serializable {
    private long chatId;
    private long peerUid;
    private long subId;
    private ChatType chatType;
    private short channel;
    private short appId;
    private long pubId;
    private int subType;

    public ChatSession() {
    }

    public ChatSession(long chatId, long peerUid, long subId, ChatType chatType, short channel) {
        this.chatId = chatId;
        this.peerUid = peerUid;
        this.subId = subId;
        this.chatType = chatType;
        this.channel = channel;
    }

    // the chat id
    public long getChatId() {
        return chatId;
    }

    public long getId() {
        return chatId;
    }

    public long getUid() {
        return chatId;
    }

    public long getTargetId() {
        return chatId;
    }

    public long getGid() {
        return chatId;
    }

    public long getMainId() {
        return chatId;
    }

    public long getLocalId() {
        return chatId;
    }

    public long getDxId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setUid(long uid) {
        this.chatId = uid;
    }

    public void setTargetId(long targetId) {
        this.chatId = targetId;
    }

    // the second party
    public long getPeerUid() {
        return peerUid;
    }

    public long getSenderUid() {
        return peerUid;
    }

    public long getSenderId() {
        return peerUid;
    }

    public long getPartnerId() {
        return peerUid;
    }

    public long getRemoteId() {
        return peerUid;
    }

    public long getPeerId() {
        return peerUid;
    }

    public long getToUid() {
        return peerUid;
    }

    public long getFromUid() {
        return peerUid;
    }

    public long getAffiliatedId() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public void setPeerId(long peerId) {
        this.peerUid = peerId;
    }

    // the sub id
    public long getSubId() {
        return subId;
    }

    public long getExtraId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setExtraId(long extraId) {
        this.subId = extraId;
    }

    // the chat type
    public ChatType getChatType() {
        return chatType;
    }

    public ChatType getType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    // the peer's app channel
    public short getChannel() {
        return channel;
    }

    public short getChannelId() {
        return channel;
    }

    public short getPeerAppId() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = (short) channel;
    }

    public void setPeerAppId(short peerAppId) {
        this.channel = peerAppId;
    }

    // the own app id
    public short getAppId() {
        return appId;
    }

    public void setAppId(short appId) {
        this.appId = appId;
    }

    // the public account
    public long getPubId() {
        return pubId != 0 ? pubId : (chatType == ChatType.pubchat ? chatId : 0);
    }

    public long getPubUid() {
        return getPubId();
    }

    public long getPubSenderId() {
        return getPubId();
    }

    public void setPubId(long pubId) {
        this.pubId = pubId;
    }

    // the sub type
    public int getSubType() {
        return subType;
    }

    public int getMode() {
        return subType;
    }

    public int getPubType() {
        return subType;
    }

    public int getCategory() {
        return subType;
    }

    public int getFlag() {
        return subType;
    }

    public int getFlags() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setMode(int mode) {
        this.subType = mode;
    }

    public void setCategory(int category) {
        this.subType = category;
    }

    public void setFlag(int flag) {
        this.subType = flag;
    }

    public void setFlags(int flags) {
        this.subType = flags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatSession)) {
            return false;
        }
        ChatSession other = (ChatSession) o;
        return chatId == other.chatId && subId == other.subId && chatType == other.chatType
                && channel == other.channel;
    }

    @Override
    public int hashCode() {
        int result = (int) (chatId ^ (chatId >>> 32));
        result = 31 * result + (int) (subId ^ (subId >>> 32));
        result = 31 * result + (chatType != null ? chatType.hashCode() : 0);
        return 31 * result + channel;
    }

    @Override
    public String toString() {
        return "ChatSession{chatId=" + chatId + ", peerUid=" + peerUid + ", subId=" + subId
                + ", chatType=" + chatType + ", channel=" + channel + '}';
    }
}
