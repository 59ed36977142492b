package unnamed;

/**
 * Extends BaseResult, not ChatMessageResult, and adds a count and a timestamp.
 */
public class HistoryCountResult extends BaseResult {
    public int count;
    public long timestamp;
}
