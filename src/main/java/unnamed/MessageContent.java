/*
 * Plain holder for an entry's latest message; ChatListItem sorts entries by its timestamp.
 */
package unnamed;

public final class MessageContent {
    public int unreadCount;
    public long timestamp;
    public MessageState state;
    public String msgUuid;
    public CharSequence previewText;
    public String extra = "";
    public String senderName;
    public int previewTextColor;
    public int msgType;
}
