package unnamed;

/**
 * Same fields as IMMessage plus statusCode, but without msgId and fileStatus.
 */
public class ImMessageInfo {
    public int statusCode;
    // 消息是否为群聊的标识
    public boolean isGroup = false;

    // 会话的客户端id
    public short peerAppId = 0;
    // 群聊的gid或是双人聊天的对端uid
    public long chatId = 0;
    // 消息的发送者
    public long sender = 0;
    // 消息的服务器时间戳
    public long stamp = 0;

    // 消息的类型
    public int msgType = 0;
    // 消息的发送状态
    public int msgStatus = 0;
    // 消息的客户端uuid
    public String msgUuid = "";
    // 发送消息时的当前用户昵称
    public String fromNick = "";
    // 群聊的名称
    public String groupName = "";
    // 消息的扩展字段
    public String extension = "";

    // 消息的内容
    public Object body = null;
}
