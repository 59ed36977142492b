/*
 * Runs on a worker and turns one request into a TaskInfo entry plus a PubDownloadTask posted to
 * TaskScheduler.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Starts one download: the given request, or the best queued one when none is given. Putting the
 * url into taskMap before posting PubDownloadTask marks it active, so pickNext skips it.
 */
public class PubDownloadServiceTask implements Runnable {
    final PubDownloadManager owner;

    private PubDownloadRequest request;

    public PubDownloadServiceTask(PubDownloadManager owner) {
        this.owner = owner;
    }

    public PubDownloadServiceTask(PubDownloadManager owner, PubDownloadRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public void run() {
        // scheduleRetry builds this task without a request, so a null here means the queue is
        // empty or every queued url is already running.
        if (request == null) request = owner.pickNext();
        if (request == null) return;
        if (TextUtils.isEmpty(request.url)) {
            PubLog.debug("DownloadManager.DownloadServiceTask, url is null");
            // An empty url is reported to the host as failure code 13 without ever entering
            // taskMap.
            owner.host.notifyPubStatus(13, request.url, request.filePath);
            return;
        }
        // A url already in taskMap is left alone, so a second request for a running download
        // starts nothing.
        if (!PubDownloadManager.taskMap.containsKey(request.url)) {
            TaskInfo task = new TaskInfo();
            task.created = true;
            task.url = request.url;
            // Without a filePath the file goes under the host's voice directory, named by
            // fileNameOf. extra travels on as PubDownloadTask's token.
            task.filePath = TextUtils.isEmpty(request.filePath) ? (owner.host.getVoiceDir() + owner.fileNameOf(request.url)) : request.filePath;
            task.addQueue = request.addQueue;
            task.extra = request.extra;
            PubDownloadManager.taskMap.put(request.url, task);
            TaskScheduler.getInstance().post(new PubDownloadTask(task.url, task.filePath, task.extra));
            PubLog.info("DownloadManager.DownloadServiceTask, request.isAddQueue=" + request.addQueue + " url = " + request.url + ",path = " + task.filePath+",sstmap = "+request.timestamp);
        }
    }


}
