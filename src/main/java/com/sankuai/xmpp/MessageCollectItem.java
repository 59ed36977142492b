package com.sankuai.xmpp;

/**
 * A collected message as read from the collect table.
 */
public class MessageCollectItem {

	public MessageCollectItem(MessageCollectFragment fragment) {
        this.fragment = fragment;
    }

    public long timestamp;

    public long sender;

    public long otherId;

    public String messageType;

    public String collectId;

    public String type;

    /**
     * Holds a String for text messages and an ImageMessageBody for every other message type.
     */
    public Object content;

    public String senderType;

    final MessageCollectFragment fragment;
}
