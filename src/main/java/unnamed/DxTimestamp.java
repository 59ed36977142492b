package unnamed;

/**
 * Pairs a ChatSession with a long timestamp.
 */
public class DxTimestamp {
    public ChatSession dxId;
    public long timestamp;
}
