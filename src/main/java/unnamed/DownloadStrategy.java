/*
 * Network-dependent policy: concurrency limit, admission test for queued requests, and choice of
 * the next request.
 */
package unnamed;

import java.util.List;

/**
 * 接口, 不同类型任务的处理策略
 */
public interface DownloadStrategy {

    /**
     * 任务并发数量上限
     * @return
     */
    int getConcurrencyLimit();

    DownloadRequest selectNext(List<DownloadRequest> tasks);

    boolean canDownload(DownloadRequest request);
}
