/*
 * Carries a list of ChatMessage objects as one event.
 */
package unnamed;

import java.util.List;

public class NewMessagesEvent {
    public List<ChatMessage> messages;
}
