/*
 * Orders queued requests for NormalStrategy: higher priority first, then a request whose message
 * belongs to the open chat, then earlier createTime.
 */
package unnamed;

import java.util.Comparator;

class NormalTaskComparator implements Comparator<DownloadRequest> {

    final NormalStrategy strategy;

    NormalTaskComparator(NormalStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public int compare(DownloadRequest lhs, DownloadRequest rhs) {
        return compareTasks(lhs, rhs);
    }


    public int compareTasks(DownloadRequest lhs, DownloadRequest rhs) {
        boolean lhsCurrent = false;
        boolean rhsCurrent = false;
        // The open-chat test applies only when both requests carry a message; otherwise both flags
        // stay false and createTime breaks the tie. ChatService is queried on each comparison,
        // even when priority decides.
        if (lhs.message != null && rhs.message != null) {
            lhsCurrent = ChatService.getInstance().isCurrentChat(lhs.message.slId, lhs.message.peerAppid, lhs.message.category == 2);
            rhsCurrent = ChatService.getInstance().isCurrentChat(rhs.message.slId, rhs.message.peerAppid, rhs.message.category == 2);
        }

        // Example: equal priorities, neither in the open chat, createTimes 1000 and 2000 give diff
        // -1000, so lhs sorts first.
        long diff = lhs.createTime - rhs.createTime;

        if (lhs.priority < rhs.priority) {
            // Returning 1 when lhs has the lower priority puts higher priorities at the head of
            // the sorted list.
            return 1;
        } else if (lhs.priority > rhs.priority) {
            return -1;
        } else {
            if (lhsCurrent && !rhsCurrent) {
                return -1;
            } else if (!lhsCurrent && rhsCurrent) {
                return 1;
            } else {
                if (diff > 0) {
                    return 1;
                } else {
                    return diff < 0 ? -1 : 0;
                }
            }
        }
    }

}
