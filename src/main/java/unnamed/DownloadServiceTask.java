/*
 * Turns one request into a running download. It uses the request it was built with, or asks
 * DownloadManager.pickNextRequest for one, then resolves the target path, registers a TaskInfo in
 * taskStates and posts a DownloadTask to TaskScheduler. The TaskInfo must be in the map before
 * DownloadTask runs, because the manager ignores state and progress updates for urls without one.
 */
package unnamed;

import android.text.TextUtils;

public class DownloadServiceTask implements Runnable {

    final DownloadManager manager;

    private DownloadRequest request;

    public DownloadServiceTask(DownloadManager manager) {
        this.manager = manager;
    }

    public DownloadServiceTask(DownloadManager manager, DownloadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        if (request == null) {
            request = manager.pickNextRequest();
        }

        if (request != null) {
            if (TextUtils.isEmpty(request.url)) {
                ImLog.error("DownloadManager.DownloadServiceTask, url is null");
                // An empty url is reported with code 13 and never registered.
                manager.service.notifyTextPair(13, request.url, request.filePath);
            } else {
                // A url already in taskStates is skipped, so a duplicate request never starts a
                // second transfer.
                if (!DownloadManager.taskStates.containsKey(request.url)) {
                    TaskInfo sessionOptions = new TaskInfo();
                    sessionOptions.created = true;

                    sessionOptions.url = request.url;
                    // With no filePath, the target is getImFolder plus the name derived from the
                    // url, so the same url always resolves to the same file.
                    sessionOptions.filePath = TextUtils.isEmpty(request.filePath) ?
                            (manager.service.getImFolder() + manager.getFileNameFromUrl(request.url)) : request.filePath;
                    sessionOptions.extra = request.extra;
                    // addQueue tells updateState whether to drop the queue entry too.
                    sessionOptions.addQueue = request.addQueue;

                    DownloadManager.taskStates.put(request.url, sessionOptions);

                    DownloadTask task = new DownloadTask(sessionOptions.url, sessionOptions.filePath, sessionOptions.extra);   //获取下载时需要的token
                    TaskScheduler.getInstance().post(task);

                    ImLog.debug("DownloadManager.DownloadServiceTask, request.isAddQueue=" + request.addQueue + " url = " + request.url + ",path = " + sessionOptions.filePath + ",sstmap = " + request.createTime);
                }
            }
        }
    }

}
