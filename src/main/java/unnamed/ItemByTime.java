/*
 * Wraps a ChatMessage so that lists of them sort by timestamp, falling back to sequence number.
 * Both compared items need a non-null entry.
 */
package unnamed;

public class ItemByTime implements Comparable {
    public ChatMessage entry;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable cast throws ClassCastException for any argument that is not an
        // ItemByTime.
        return compareByTime((ItemByTime) another);
    }

    // Orders by timestamp when both are set, otherwise by sequence
    public int compareByTime(ItemByTime item) {
        int code = 1;
        long timestamp = entry.getTimestamp();
        // Example: timestamps 200 and 150 give 1. If either timestamp is 0, the sequences decide
        // instead, so sequences 7 and 9 give -1.
        if (timestamp != 0 && item.entry.getTimestamp() != 0) {
            if (timestamp > item.entry.getTimestamp()) {
                code = 1;
            } else {
                code = timestamp == item.entry.getTimestamp() ? 0 : -1;
            }
        } else {
            if (entry.getSequence() > item.entry.getSequence()) {
                code = 1;
            } else {
                code = entry.getSequence() == item.entry.getSequence() ? 0 : -1;
            }
        }
        return code;
    }
}
