/*
 * Event to close a chat session, with a flag to also clear its history.
 */
package unnamed;

public class CloseRecentChatEvent {

    public ChatSession contact;
    public boolean clearHistory;
}
