/*
 * Turns requests into tasks keyed by a hash of the URL and hands them to one DownloadQueue. Stop
 * and cancel only set a status flag, which the running DownloadThread checks between chunks. As a
 * Guice singleton, callers injected from the same injector share this queue.
 */
package com.sankuai.xmpp.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class FileDownloadManager {
    private final DownloadQueue queue;

    @Inject
    public FileDownloadManager(Context context) {
        queue = new DownloadQueue(context);
    }

    /**
     * Returns -1 without queuing when url or path is empty; otherwise it returns the id, which is
     * the same for every request with the same URL.
     */
    public int enqueue(DownloadRequest downloadRequest) {
        int downId = -1;
        if (TextUtils.isEmpty(downloadRequest.url) || TextUtils.isEmpty(downloadRequest.path)) {
            Log.v("Download", "invalid request parameter, url=" + downloadRequest.url + ",path=" + downloadRequest.path);
        } else {
            DownloadTask downloadTask = createTask(downloadRequest);
            downId = idFor(downloadTask.url);
            downloadTask.id = downId;
            submit(downloadTask);
        }
        return downId;
    }

    public boolean isDownloading(String url) {
        return queue.containsId(idFor(url));
    }

    private int idFor(String url) {
        // Masking the sign bit keeps ids non-negative, so they never equal the -1 error value; for
        // example, a hash of -5 gives 2147483643. Different URLs with equal hashes share an id and
        // are merged.
        return url == null ? 0 : (url.hashCode() & Integer.MAX_VALUE);
    }

    private DownloadTask createTask(DownloadRequest request) {
        DownloadTask task = new DownloadTask();
        task.url = request.url;
        task.path = request.path;
        task.listener = request.listener;
        return task;
    }

    private void submit(DownloadTask task) {
        queue.enqueue(task);
    }

    private void setStatus(int id, int status) {
        queue.setStatus(id, status);
    }

    public void cancel(int id) {
        Log.v("Download", "cancel Task");
        setStatus(id, 3);
    }

    public void stop(int id) {
        Log.v("Download", "stop Task");
        setStatus(id, 1);
    }
}
