/*
 * Default admission and ordering policy: up to three downloads may run, and queued requests are
 * ranked with DefaultComparator.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class DefaultStrategy implements PubDownloadStrategy {
    private static DefaultStrategy instance = new DefaultStrategy();

    public static DefaultStrategy getInstance() {
        return instance;
    }

    public int getConcurrencyLimit() {
        return 3;
    }

    public boolean isAvailable(PubDownloadRequest request) {
        if (request == null || TextUtils.isEmpty(request.url)) return false;
        if (request.msg == null) return true;

        long t = System.currentTimeMillis();

        // Priority 2 always passes. Otherwise the message's sstamp must be in the future or less
        // than seven days old (604,800,000 ms, which fits in an int).
        return request.priority == 2 || t <= request.msg.sstamp || t - request.msg.sstamp < (7 * 24 * 60 * 60 * 1000);
    }

    public PubDownloadRequest pickBest(List<PubDownloadRequest> requests) {
        // Sorts the caller's list in place. get(0) would throw on an empty list, and pickNext
        // never passes one.
        Collections.sort(requests, new DefaultComparator(this));
        return requests.get(0);
    }


}
