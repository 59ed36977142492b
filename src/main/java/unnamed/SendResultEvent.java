/*
 * Event reporting whether sending to a chat session succeeded or failed.
 */
package unnamed;

public class SendResultEvent {

    public ChatSession contact;
    public SendStatus status;
}
