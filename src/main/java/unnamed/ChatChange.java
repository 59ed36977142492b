package unnamed;

/**
 * One public-account chat as the list shows it, built from a chat-list record: the chat
 * (pubUid with peerUid), its unread count and its last message with a typed body.
 */
public class ChatChange {
    public int sessionType = 0;
    public long pubUid = 0;
    public long peerUid = 0;
    public long toUid = 0;
    public long fromUid = 0;
    public long cts = 0;
    public long msgId = 0;
    public int msgType = 0;
    public int status = 0;
    public int flag = 0;
    public int unread = 0;
    public String msgUuid = "";
    public String fromName = "";
    public String extension = "";
    public Object body = null;
}
