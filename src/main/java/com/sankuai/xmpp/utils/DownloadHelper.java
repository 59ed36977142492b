/*
 * Process-wide singleton that hands downloads to a DownloadManagerWrapper when the platform
 * DownloadManager class exists, and otherwise opens the URI in a browsable activity. Enqueued
 * tasks that have a listener are kept in a map by download id. While that map is non-empty, a
 * DownloadPollTimer built with this helper is running; it is cancelled when the last task is
 * removed.
 */
package com.sankuai.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import java.util.Map;

public class DownloadHelper {
    private static DownloadHelper instance;
    private Context appContext;
    /**
     * Checked once per instance by loading the class by name; when false, downloadManager is never
     * created.
     */
    private final boolean downloadManagerAvailable = loadDownloadManagerClass() != null;
    /**
     * a reference of downloadId to DownloadTask
     */
    Map<Long, DownloadTask> tasks = CollectionUtils.newConcurrentMap();
    DownloadManagerWrapper downloadManager;
    private CountDownTimer countDownTimer;

    private DownloadHelper(Context context) {
        this.appContext = context.getApplicationContext();
        if (downloadManagerAvailable) {
            downloadManager = new DownloadManagerWrapper(appContext);
        }

    }

    /**
     * Double-checked lazy creation. Only the first caller's context is used, reduced to its
     * application context, and later contexts are ignored.
     */
    public static DownloadHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper(context);
                }
            }
        }
        return instance;
    }

    private static Class loadDownloadManagerClass() {
        try {
            return Class.forName("android.app.DownloadManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the manager's id on success, -1 if the wrapper threw, and 0 when the browser
     * fallback ran. Only ids above 0 with a listener are stored in tasks and reported as pending;
     * a task without a listener is enqueued but never stored.
     */
    public long enqueue(DownloadTask task) {
        long id = 0;
        if (downloadManagerAvailable) {
            try {
                id = downloadManager.enqueue(task.uri, task.fileName, task.showNotification, task.onlyOnWifi, task.headers);
            } catch (Exception e) {
                e.printStackTrace();
                id = -1;
            }
            
            if (id > 0 && task.listener != null) {
                addTask(id, task);
                task.listener.onPending(id);
            }
        } else {
            // Without the manager, the URI goes to any activity that can browse it. NEW_TASK is
            // required because appContext is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(task.uri);
            appContext.startActivity(intent);
        }
        return id;
    }

    /**
     * Ids of 0 or below, as returned by the fallback or a failed enqueue, are ignored.
     */
    public void cancelDownload(long downloadId) {
        if (downloadManagerAvailable && downloadId > 0) {
            removeTask(downloadId, true);
        }
    }

    private void addTask(long downloadId, DownloadTask task) {
        tasks.put(downloadId, task);
        // Runs on every insertion; startTimer does nothing while a timer already exists.
        if (tasks.size() >= 1) {
            startTimer();
        }
    }

    /**
     * Asks the manager to remove the download only when cancel is true and the id was tracked; an
     * untracked id is just dropped from the map. When the map becomes empty, the timer is stopped.
     */
    void removeTask(long downloadId, boolean cancel) {
        DownloadTask task =  tasks.get(downloadId);

        if (task != null && cancel) {
            downloadManager.remove(new long[] { downloadId });
        }
        tasks.remove(downloadId);

        if (tasks.size() == 0) {
            stopTimer();
        }
    }

    /**
     * Synchronized with stopTimer, so concurrent add and remove paths never create two timers. The
     * timer gets Long.MAX_VALUE as its total duration and a 1000 ms interval.
     */
    private synchronized void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new DownloadPollTimer(this, Long.MAX_VALUE, 1000);
            countDownTimer.start();
        }
    }

    private synchronized void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
