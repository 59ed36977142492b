/*
 * Names a ChatSession and a timestamp for a searched-messages query.
 */
package unnamed;

public class QuerySearchedMessagesRequest {
    public ChatSession dxId;
    public long timestamp;
}
