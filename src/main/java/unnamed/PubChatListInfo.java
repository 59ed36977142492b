package unnamed;

/**
 * One public-account chat in the chat list: the chat (pubUid with peerUid), its unread count and
 * its last message.
 */
public class PubChatListInfo {
    public long pubUid = 0;
    public long peerUid = 0;
    public int sessionType = 0;
    public int unread = 0;
    public int flag = 0;
    public int msgType = 0;
    public long msgId = 0;
    public long toUid = 0;
    public long fromUid = 0;
    public long cts = 0;
    public int status = 0;
    public String fromName = "";
    public String msgUuid = "";
    public String content = "";
    public String title = "";
    public String url = "";
    public String description = "";
    public String extra = "";
    public String note = "";
    public String meta = "";
    public int subType = 0;
    public int duration = 0;
    public int width = 0;
    public int height = 0;
    public long size = 0;
    public long endTime = 0;
    public int repeatMode = 0;
    public String extension = "";
}
