package unnamed;

/**
 * A notification that the push server sends (or the pull returns) for one app: PushMessageHandler
 * hands its content to the target package and reports it back.
 */
public class NotificationMessage implements Packet {
    private String packetId;
    private String from;
    private String to;
    private String content;
    private String pushId;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The notification is addressed to the app's package.
     */
    public String getTargetPackage() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
