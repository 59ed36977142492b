package unnamed;

import java.util.List;

/**
 * PubDownloadManager selects the strategy by account state. It decides admission, ordering, and how
 * many status-2 tasks may run.
 */
public interface DownloadStrategy2 {
    int getConcurrencyLimit();

    DownloadRequest2 pickBest(List<DownloadRequest2> requests);

    boolean isAvailable(DownloadRequest2 request);
}
