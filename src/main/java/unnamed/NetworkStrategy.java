/*
 * Admission and ordering policy for account states 2, 3, 4 and -1: two downloads may run, and
 * requests are sorted with NetworkComparator.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class NetworkStrategy implements PubDownloadStrategy {
    private static NetworkStrategy instance = new NetworkStrategy();

    public static NetworkStrategy getInstance() {
        return instance;
    }

    public int getConcurrencyLimit() {
        return 2;
    }

    public boolean isAvailable(PubDownloadRequest request) {
        if (request == null || TextUtils.isEmpty(request.url)) return false;
        if (request.msg == null) return true;
        long t = System.currentTimeMillis();
        // By operator precedence this reads as priority 2, or else both a recent sstamp (future or
        // under seven days) and the peer in chat. So a recent message from a peer who is not in
        // chat is rejected.
        if (request.priority == 2 || (t <= request.msg.sstamp || t - request.msg.sstamp < (7 * 24 * 60 * 60 * 1000)) && (request.priority == 2 || PubChatService.getInstance().isInChat(request.msg.pubUid, request.msg.peerUid)))
            return true;
        else return false;
    }

    public PubDownloadRequest pickBest(List<PubDownloadRequest> requests) {
        Collections.sort(requests, new NetworkComparator(this));
        return requests.get(0);
    }


}
