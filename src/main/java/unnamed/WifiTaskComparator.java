/*
 * Orders queued requests for WifiOnlyStrategy by priority, highest first, then by createTime,
 * oldest first.
 */
package unnamed;

import java.util.Comparator;

class WifiTaskComparator implements Comparator<DownloadRequest> {

    final WifiOnlyStrategy strategy;

    WifiTaskComparator(WifiOnlyStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public int compare(DownloadRequest lhs, DownloadRequest rhs) {
        return compareTasks(lhs, rhs);
    }


    public int compareTasks(DownloadRequest lhs, DownloadRequest rhs) {
        // Example: priorities 1 and 2 return 1, so the priority-2 request comes first; equal
        // priorities and equal times give 0.
        long diff = lhs.createTime - rhs.createTime;

        if (lhs.priority < rhs.priority) {
            return 1;
        } else if (lhs.priority > rhs.priority) {
            return -1;
        } else {
            if (diff > 0) {
                return 1;
            } else {
                return diff < 0 ? -1 : 0;
            }
        }
    }

}
