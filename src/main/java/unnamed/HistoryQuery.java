/*
 * Describes a history fetch for one ChatSession: an anchor timestamp and msgId, limit, direction
 * and reacquire flag.
 */
package unnamed;

public class HistoryQuery {
    public ChatSession dxId;
    public long timestamp;
    public long msgId;
    public int limit;
    public int direction;
    public boolean reacquire;

    @Override
    public String toString() {
        return "dxId=" + dxId + ",timestamp=" + timestamp + ",msgId=" + msgId + ",limit=" + limit + ",direction=" + direction + ",reacquire=" + reacquire;
    }

}
