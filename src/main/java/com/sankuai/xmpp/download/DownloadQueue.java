/*
 * Tracks download tasks by id and runs each new one as a DownloadThread on a fixed pool of three
 * threads. At most three download at once; the rest wait in the executor while still counted as
 * present. Worker threads report back through the post methods, which deliver listener callbacks
 * on the main looper, and they call remove when they finish.
 */
package com.sankuai.xmpp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    /**
     * Holds queued and running tasks alike; an id stays here from enqueue until remove is called,
     * which DownloadThread does as its last step.
     */
    private final HashMap<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();
    private final ServiceLocator locator;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler;

    public DownloadQueue(Context context) {
        locator = new ServiceLocator(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void enqueue(DownloadTask downloadTask) {
        if (!tasks.containsKey(downloadTask.id)) {
            tasks.put(downloadTask.id, downloadTask);
            executor.submit(new DownloadThread(locator, downloadTask, this));
            Log.v("Download", "enqueued a task, task num is " + tasks.size());
        } else {
            // A second request for an id already present starts nothing new: the existing task
            // takes the new listener and status. Because new tasks start at 0, this also clears a
            // pending stop or cancel.
            updateTask(downloadTask);
        }
    }

    public boolean containsId(int id) {
        return tasks.containsKey(id);
    }

    public synchronized void remove(int id) {
        tasks.remove(id);
        Log.v("Download", "removed a task, task num is " + tasks.size());
    }

    /**
     * The callback runs later on the main thread and reads the task's fields at that point, so the
     * values it sees may be newer than when it was posted.
     */
    public void postProgress(final DownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null && task.listener != null) {
                    task.listener.onProgress(task.totalLength, task.downloadedLength);
                }
            }
        });
    }

    public void postComplete(final DownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null && task.listener != null) {
                    task.listener.onComplete(task.path);
                }
            }
        });
    }

    public void postFailure(final DownloadTask task, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null && task.listener != null) {
                    task.listener.onFailed(errorCode);
                }
            }
        });
    }

    private void updateTask(DownloadTask task) {
        if (tasks.containsKey(task.id)) {
            tasks.get(task.id).listener = task.listener;
            tasks.get(task.id).status = task.status;
        }
    }

    /**
     * Ids that are not present are ignored, for example the -1 that DownloadReceiver uses when the
     * intent has no id.
     */
    public synchronized void setStatus(int id, int status) {
        if (tasks.containsKey(id)) {
            tasks.get(id).status = status;
        }
    }
}
