/*
 * Coordinates queued and running downloads through two url-keyed maps: pendingTasks holds queued
 * requests and taskMap holds the TaskInfo of each started download. Queued requests enter through
 * addRequest after strategy admission. scheduleRetry posts a PubDownloadServiceTask, which takes
 * the best idle request via pickNext while the running count is below the strategy limit.
 * PubDownloadTask reports back through setStatus, setErrorCode and isPaused, and a final status
 * notifies the host, removes the url from both maps and kicks the queue again. setHost must be
 * called before addRequest, scheduleRetry or any notification, since they dereference host.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PubDownloadManager {
    private static volatile PubDownloadManager instance = null;
    private static ConcurrentHashMap<String, PubDownloadRequest> pendingTasks = new ConcurrentHashMap();
    /**
     * A queued request stays in pendingTasks while its download runs; its presence here is what
     * isTaskActive checks to skip it.
     */
    static final ConcurrentHashMap<String, TaskInfo> taskMap = new ConcurrentHashMap();
    PubMgr host = null;
    /**
     * Time of the last check in state 0, reset to 0 in other states; it limits handleNetNone to
     * once per minute.
     */
    private long lastCheckTime = 0;

    public static PubDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PubDownloadManager.class) {
                if (instance == null) {
                    instance = new PubDownloadManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            synchronized (PubDownloadManager.class) {
                if (instance != null) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    public void release() {
        PubLog.info("IMDownloadService.release.");
        pendingTasks.clear();
        taskMap.clear();
    }

    public void setHost(PubMgr host) {
        this.host = host;
    }

    /**
     * In account state 0 this runs handleNetNone at most once per 60 s and reposts itself a minute
     * later, so queued requests age toward failure while that state lasts. In any other state the
     * throttle resets and one service task is posted if a slot is free. For example, with limit 2
     * and two status-2 tasks nothing is posted until one finishes.
     */
    public void scheduleRetry() {
        if (!pendingTasks.isEmpty()) {
            long t = System.currentTimeMillis();
            if (host.getAccountState() == 0) {
                if (lastCheckTime == 0 || t - lastCheckTime > 60 * 1000) {
                    lastCheckTime = t;
                    handleNetNone();
                    LowPriorityWorker.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PubDownloadManager.getInstance().scheduleRetry();
                        }
                    }, 60 * 1000);
                }
            } else {
                lastCheckTime = 0;
                if (!isConcurrencyFull()) {
                    LowPriorityWorker.getInstance().post(new PubDownloadServiceTask(PubDownloadManager.this));
                }
            }
        }
    }

    /**
     * Requests with addQueue false skip the queue and admission and start at once on
     * TaskScheduler. Queued requests that the current strategy rejects are dropped silently, and
     * an admitted one waits for a later scheduleRetry.
     */
    public synchronized void addRequest(PubDownloadRequest request) {
        if (request != null) {
            if (!request.addQueue) {
                PubDownloadServiceTask task = new PubDownloadServiceTask(PubDownloadManager.this, request);
                TaskScheduler.getInstance().post(task);
            } else {
                PubDownloadStrategy strategy = selectStrategy(host.getAccountState());
                if (strategy.isAvailable(request)) {
                    mergeRequest(request);
                }
            }
        }

    }

    public synchronized void removeTask(String url, boolean addQueue) {
        taskMap.remove(url);
        if (addQueue) pendingTasks.remove(url);
    }

    /**
     * A started task is only flagged; PubDownloadTask checks isPaused after each chunk. A request
     * that is still queued is dropped and reported through notifyPath.
     */
    public synchronized void pauseTask(String url) {
        if (taskMap.containsKey(url)) {
            TaskInfo task = taskMap.get(url);
            task.paused = true;
        } else if (pendingTasks.containsKey(url)) {
            PubDownloadRequest request = pendingTasks.get(url);
            removeTask(url, true);
            notifyPath(url, request.filePath);
        }
    }

    public boolean isPaused(String urlKey) {
        boolean paused = false;
        synchronized (taskMap) {
            if (taskMap.containsKey(urlKey)) {
                paused = taskMap.get(urlKey).paused;
            }
            return paused;
        }
    }

    public void setStatus(String urlKey, int status) {
        // Status 3 and 4 are final. The host is notified before the url is removed, and removeTask
        // then takes the manager's lock while taskMap's is still held.
        synchronized (taskMap) {
            if (taskMap.containsKey(urlKey)) {
                TaskInfo task = taskMap.get(urlKey);
                task.status = status;
                if (task.status == 3 || task.status == 4) {
                    notifyCompletion(task.status, task.filePath, task.url);
                    removeTask(task.url, task.addQueue);
                }
            }
        }
    }

    public void setErrorCode(String urlKey, int code) {
        synchronized (taskMap) {
            if (taskMap.containsKey(urlKey)) {
                TaskInfo task = taskMap.get(urlKey);
                task.errorCode = code;
                // PubDownloadTask.onProgress passes its progress percentage as the code.
                reportState(urlKey, code);
            }
        }
    }

    public void reportState(String url, int code) {
        host.getClient().getDownloadListener().onStateChanged(code, url);
    }

    /**
     * Status 4, from error 101 after a pause, maps to host code 15, as a paused queued request
     * does in notifyPath. Otherwise the file's existence picks 14 or 13, so a task that gave up
     * after its retries, with no renamed file, reports 13.
     */
    public void notifyCompletion(int status, String filePath, String url) {
        File file = new File(filePath);
        if (status == 4) {
            host.notifyPubStatus(15, url, filePath);
        } else {
            if (file.exists()) {
                host.notifyPubStatus(14, url, filePath);
            } else {
                host.notifyPubStatus(13, url, filePath);
            }
        }
        if (!pendingTasks.isEmpty()) scheduleRetry();
    }

    public void notifyPath(String url, String path) {
        host.notifyPubStatus(15, url, path);
        if (!pendingTasks.isEmpty()) scheduleRetry();
    }

    public boolean isNetworkAvailable() {
        return host.isOnline();
    }

    /**
     * A duplicate url updates the queued entry's priority, msg and timestamp but keeps its
     * retryCount, filePath, extra and addQueue. For example, re-adding a queued url at priority 2
     * promotes it without resetting its retries.
     */
    private void mergeRequest(PubDownloadRequest request) {
        if (pendingTasks.containsKey(request.url)) {
            PubDownloadRequest task = pendingTasks.get(request.url);
            task.priority = request.priority;
            task.msg = request.msg;
            task.timestamp = request.timestamp;

        } else pendingTasks.put(request.url, request);
    }

    /**
     * States 3, 4, -1 and 2 select NetworkStrategy; any other state, including 0, selects
     * DefaultStrategy.
     */
    private PubDownloadStrategy selectStrategy(int state) {
        switch (state) {
            case 3:
            case 4:
            case -1:
                return NetworkStrategy.getInstance();
            case 2:
                return NetworkStrategy.getInstance();
            default:
                return DefaultStrategy.getInstance();
        }
    }

    String fileNameOf(String urlKey) {
        String md5 = Md5Util.md5(urlKey);
        if (TextUtils.isEmpty(md5)) {
            return String.valueOf(urlKey.hashCode());
        }
        return md5;
    }

    private void handleNetNone() {
        // ConcurrentHashMap iteration tolerates the removal inside this loop. Running downloads
        // are skipped, and every other request gains one retry per check. A fresh request is
        // reported as failed (code 13, no path) and dropped on the third check, about two minutes
        // after the first.
        for (Map.Entry<String, PubDownloadRequest> item : pendingTasks.entrySet()) {
            int retryCount = 3;
            if (!isTaskActive(item.getKey())) {
                PubDownloadRequest task = item.getValue();
                task.retryCount++;
                if (task.retryCount >= retryCount) {
                    try {
                        PubLog.info("DownloadManager.onNetNone, msgid=" + (task.msg == null ? null : task.msg.msgUuid) + ", url = " + item.getKey());
                        reportFailure(item.getValue());
                        pendingTasks.remove(item.getKey());
                    } catch (Exception e) {
                        PubLog.debug("IMDownloadService.onNetNone, exception=" + e.getMessage());
                    }
                }
            }
        }
    }

    private void reportFailure(PubDownloadRequest task) {
        if (task != null && !TextUtils.isEmpty(task.url)) {
            host.notifyPubStatus(13, task.url, null);
        }
    }

    /**
     * Only idle entries with a non-empty key are offered to the strategy, which sorts this local
     * list. The chosen request stays in pendingTasks until its download ends. Returns null when
     * nothing is idle.
     */
    final PubDownloadRequest pickNext() {
        PubDownloadRequest request = null;
        if (pendingTasks == null || pendingTasks.isEmpty()) {
        } else {
            List<PubDownloadRequest> tasks = new ArrayList<>();
            for (Map.Entry<String, PubDownloadRequest> rq : pendingTasks.entrySet()) {
                PubDownloadRequest task = rq.getValue();
                if (task == null || TextUtils.isEmpty(rq.getKey())) {
                    continue;
                }
                if (!isTaskActive(rq.getKey())) {
                    tasks.add(task);
                }
            }
            if (tasks.isEmpty()) {
                request = null;
            } else {
                PubDownloadStrategy strategy = selectStrategy(host.getAccountState());
                request = strategy.pickBest(tasks);
            }
        }
        return request;
    }

    private boolean isTaskActive(String key) {
        return !TextUtils.isEmpty(key) && taskMap.containsKey(key);
    }

    /**
     * Counts only tasks with status 2, which PubDownloadTask sets when its transfer begins. Created
     * tasks still at the default status 1 do not count.
     */
    private boolean isConcurrencyFull() {
        int count = 0;
        boolean full = false;
        for (Map.Entry<String, TaskInfo> item : taskMap.entrySet()) {
            if (item.getValue().status == 2) {
                count++;
            }
        }
        PubDownloadStrategy strategy = selectStrategy(host.getAccountState());
        // Three status-2 tasks reach DefaultStrategy's limit of 3; under NetworkStrategy two are
        // enough.
        if (count >= strategy.getConcurrencyLimit()) {
            full = true;
        }
        return full;
    }
}
