package unnamed;

import java.util.List;

/**
 * PubDownloadManager selects the strategy by account state. It decides admission, ordering, and how
 * many status-2 tasks may run.
 */
public interface PubDownloadStrategy {
    int getConcurrencyLimit();

    PubDownloadRequest pickBest(List<PubDownloadRequest> requests);

    boolean isAvailable(PubDownloadRequest request);
}
