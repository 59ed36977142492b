/*
 * Reports a MessageState and TransferState for a message uuid, with an int code.
 */
package unnamed;

public class MessageStateChangedEvent {
    public MessageState state;
    public TransferState transferState;
    public String msgUuid;
    public int code;
}
