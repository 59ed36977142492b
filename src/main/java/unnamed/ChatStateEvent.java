package unnamed;

/**
 * Posted every ten seconds by an open chat screen, so the read state of its messages is synced;
 * isPubchat tells whether the chat is a public-account chat.
 */
public class ChatStateEvent {
    public boolean isPubchat;
}
