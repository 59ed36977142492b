/*
 * Orders download requests for DefaultStrategy.pickBest so that the request to start sorts first.
 * Higher priority wins, then a request whose message peer is in chat, then the older timestamp.
 */
package unnamed;

import java.util.Comparator;

class DefaultComparator implements Comparator {
    final DefaultStrategy strategy;

    DefaultComparator(DefaultStrategy strategy) {
        this.strategy = strategy;
    }

    public int compare(Object obj1, Object obj2) {
        return compareRequests((PubDownloadRequest) obj1, (PubDownloadRequest) obj2);
    }

    /**
     * The chat tie-break applies only when both requests carry a msg; otherwise both flags stay
     * false. Example: with equal priority 1 and timestamps 500 and 300, tt = 200 > 0, so the
     * method returns 1 and the older request sorts first.
     */
    public int compareRequests(PubDownloadRequest request1, PubDownloadRequest request2) {
        boolean isInChatUser1 = false;
        boolean isInChatUser2 = false;
        if (request1.msg != null && request2.msg != null) {
            isInChatUser1 = PubChatService.getInstance().isInChat(request1.msg.pubUid, request1.msg.peerUid);
            isInChatUser2 = PubChatService.getInstance().isInChat(request2.msg.pubUid, request2.msg.peerUid);

        }

        long tt = request1.timestamp - request2.timestamp;
        if (request1.priority < request2.priority) {
            return 1;
        } else if (request1.priority > request2.priority) {
            return -1;
        } else if (isInChatUser1 && !isInChatUser2) {
            return -1;
        } else if (!isInChatUser1 && isInChatUser2) {
            return 1;
        } else if (tt > 0) {
            return 1;
        } else if (tt < 0) {
            return -1;
        } else {
            return 0;
        }

    }

}
