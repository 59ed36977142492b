/*
 * Base result holding a ChatResultStatus; ListResult and TextResult extend it.
 */
package unnamed;

public class ChatMessageResult {
    public ChatResultStatus status;
}
