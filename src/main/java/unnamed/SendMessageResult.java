package unnamed;

/**
 * Holds a start, a count and an ascending flag, defaulting to zero and false.
 */
public class SendMessageResult {
    public boolean ascending;
    public int count;
    public int start;
}
