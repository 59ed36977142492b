/*
 * Names a ChatSession with a count, a timestamp and an enabled flag.
 */
package unnamed;

public class QueryMessagesRequest {
    public ChatSession dxId;
    public boolean enabled;
    public int count;
    public long timestamp;
}
