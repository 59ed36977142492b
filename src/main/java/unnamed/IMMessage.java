/*
 * Plain chat-message record for group or one-to-one chats. Its fields are public and set by
 * callers, and toString lists every field.
 */
package unnamed;

public class IMMessage {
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
    // 消息的文件处理状态
    public int fileStatus = 0;
    // 消息的id
    public long msgId = 0;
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

    /**
     * Defaults come from the field initializers: empty strings, zeros and a null body.
     */
    public IMMessage() {
    }

    /**
     * body is an Object, so its own toString decides how the content prints, and a null body
     * prints as null.
     */
    @Override
    public String toString() {
        return "IMMessage{" +
                "isGroup=" + isGroup +
                ", peerAppid=" + peerAppId +
                ", chatId=" + chatId +
                ", sender=" + sender +
                ", stamp=" + stamp +
                ", msgType=" + msgType +
                ", msgStatus=" + msgStatus +
                ", fileStatus=" + fileStatus +
                ", msgId=" + msgId +
                ", msgUuid='" + msgUuid + '\'' +
                ", fromNick='" + fromNick + '\'' +
                ", groupName='" + groupName + '\'' +
                ", extension='" + extension + '\'' +
                ", body=" + body +
                '}';
    }
}
