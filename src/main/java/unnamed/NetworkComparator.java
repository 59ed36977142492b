/*
 * Orders requests for NetworkStrategy.pickBest: higher priority first, then older timestamp first,
 * with no chat tie-break.
 */
package unnamed;

import java.util.Comparator;

class NetworkComparator implements Comparator {
    final NetworkStrategy strategy;

    NetworkComparator(NetworkStrategy strategy) {
        this.strategy = strategy;
    }

    public int compare(Object obj1, Object obj2) {
        return compareRequests((PubDownloadRequest) obj1, (PubDownloadRequest) obj2);
    }

    public int compareRequests(PubDownloadRequest request1, PubDownloadRequest request2) {
        long tt = request1.timestamp - request2.timestamp;
        // A lower priority falls through to return 1 and sorts later. Equal priorities compare by
        // timestamp, and equal timestamps give 0.
        if (request1.priority >= request2.priority) {
            if (request1.priority > request2.priority) {
                return -1;
            } else if (tt > 0) {
                return 1;
            } else if (tt < 0) {
                return -1;
            } else {
                return 0;
            }
        }
        return 1;
    }

}
