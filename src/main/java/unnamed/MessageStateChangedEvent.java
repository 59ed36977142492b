package unnamed;

public class MessageStateChangedEvent {
    public MessageState target;
    public TransferState source;
    public String text;
    public int priority;
}
