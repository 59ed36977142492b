package unnamed;

public class MessageRequest {
    public MessageState target;
    public TransferState source;
    public String text;
    public int priority;
}
