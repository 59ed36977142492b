package unnamed;

/**
 * Holds a status, an action and a resend flag, defaulting to zero and false.
 */
public class SendMessageResult {
    public boolean resend;
    public int action;
    public int status;
}
