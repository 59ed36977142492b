/*
 * Coordinates downloads through two static maps keyed by request url: pendingTasks holds queued
 * DownloadRequest objects, and taskStates holds a TaskInfo for each download DownloadServiceTask
 * has started. addRequest either posts a DownloadServiceTask at once or, if the network-dependent
 * strategy accepts it, queues the request. retryPendingTasks later starts queued requests, one per
 * call, while fewer than the strategy's limit are in state 2. DownloadTask reports back by url
 * through updateState and updateProgress, and the closing notifications call retryPendingTasks
 * again, so the queue keeps draining. setService must be called before any path that reads
 * service.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IMDownloadService 的管理和协调类
 */
public class DownloadManager {
    /**
     * Lazily created by getInstance with double-checked locking; volatile lets other threads see
     * the fully built object.
     */
    private static volatile DownloadManager instance = null;

    /**
     * Queue of requests waiting to start, keyed by url, so a second request for the same url
     * merges into the first (see putRequest). Static, so it outlives a manager instance until
     * release clears it.
     */
    private static ConcurrentHashMap<String, DownloadRequest> pendingTasks = new ConcurrentHashMap<String, DownloadRequest>();

    /**
     * Set by setService; network checks, strategy choice and notifications all go through it, so
     * it must be set before addRequest queues anything or retryPendingTasks runs.
     */
    ImClient service = null;

    /**
     * Time of the last no-network pass in retryPendingTasks; zero means no pass yet, which lets
     * the first pass run at once.
     */
    private long lastRetryCheckTime = 0L;

    /* package*/ static final ConcurrentHashMap<String, TaskInfo> taskStates = new ConcurrentHashMap<String, TaskInfo>();

    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both static maps through release before dropping the instance; the next getInstance
     * builds a fresh manager whose service is null until setService is called.
     */
    public static void destroyInstance() {
        if (null != instance) {
            synchronized (DownloadManager.class) {
                if (null != instance) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        ImLog.debug("IMDownloadService.release.");
        // Running DownloadTasks then find no entry, so isCancelled returns false for them and
        // their updateState calls are ignored.
        pendingTasks.clear();
        taskStates.clear();
    }


    public void setService(ImClient service) {
        this.service = service;
    }

    /**
     * 检查pendingTasks中是否有因为网络错误而终止的任务,重新尝试
     */
    public void retryPendingTasks() {
        // Does nothing when the queue is empty. Otherwise status 0 runs the no-network pass at
        // most once a minute, and any other status starts at most one queued download.
        if (!pendingTasks.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            if (service.getStatusCode() == 0) {
                // 无网络, 一次重试周期是1分钟
                if (lastRetryCheckTime == 0 || (currentTime - lastRetryCheckTime) > 1 * 60 * 1000) {
                    // Example: a pass at time T stores T; a call 30 s later fails the 60000 ms
                    // test and does nothing.
                    lastRetryCheckTime = currentTime;
                    // Counts this pass against each idle queued request and drops those that reach
                    // three passes.
                    handleNetNone();

                    // 1分钟后自动尝试重做任务
                    LowPriorityWorker.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Goes through getInstance rather than this, so after destroyInstance
                            // the delayed check runs on whatever manager is current.
                            DownloadManager.getInstance().retryPendingTasks();
                        }
                    }, 60 * 1000);
                }
            } else {
                // Clearing the timestamp means the next no-network period starts with an immediate
                // pass.
                lastRetryCheckTime = 0;
                // 同时下载数未达上限时才启动新任务
                if (!isTooManyRunning()) {
                    // Posted without a request, so the task takes its candidate from
                    // pickNextRequest; further downloads start when notifyResult or notifyError
                    // call back here.
                    LowPriorityWorker.getInstance().post(new DownloadServiceTask(DownloadManager.this));
                }
            }
        }
    }

    /**
     * 请求下载资源文件
     *
     * @param request
     */
    public synchronized void addRequest(DownloadRequest request) {
        if (null != request) {
            // addQueue false skips the strategy filter, the queue and the concurrency limit. A
            // queued request is only stored here; it starts later, when retryPendingTasks runs.
            if (!request.addQueue) {
                DownloadServiceTask serviceTask = new DownloadServiceTask(DownloadManager.this, request);
                TaskScheduler.getInstance().post(serviceTask);

                ImLog.debug("DownloadManager.addRequest, request.isAddQueue=" + request.addQueue + " url = " + request.url + "sstmap = " + request.createTime);
            } else {
                // The strategy for the current status code filters the request; a rejected request
                // is dropped with no notification.
                if (getStrategy(service.getStatusCode()).canDownload(request)) {
                    // 放到等待队列中.
                    // 如果等待队列中有相同的任务, 就更新其优先级等信息
                    putRequest(request);
                }
            }
        }
    }

    /**
     * 根据url, 删除taskStates中对应的下载状态
     * 当cancelTask = true的时候, 同时删除pendingTasks中对应的任务
     *
     * @param tmpFile
     * @param cancelTask
     */
    public synchronized void removeRequest(String tmpFile, boolean cancelTask) {
        // Both maps are keyed by request url. Removing only from taskStates makes a still-queued
        // request eligible again in pickNextRequest; cancelTask also drops it from the queue.
        taskStates.remove(tmpFile);
        if (cancelTask) {
            pendingTasks.remove(tmpFile);
        }
    }

    /**
     * 停止下载任务,删除等待队列中的任务
     * 当下载任务执行中, 设置取消标志位, 由下载任务自行停止
     * 当任务还没开始, 直接从等待队列中删除任务
     *
     * @param tmpFile
     */
    public synchronized void markPaused(String tmpFile) {
        // A started session gets its paused flag set; the running DownloadTask sees it through
        // isCancelled after its next chunk, throws code 101 and ends with state 4. A request that
        // is only queued is removed and reported stopped at once. An unknown key does nothing.
        if (taskStates.containsKey(tmpFile)) {
            // 如果下载正在进行中, 通过修改map中的enabled 标志位来停止下载
            TaskInfo sessionOptions = taskStates.get(tmpFile);
            sessionOptions.paused = true;
        } else if (pendingTasks.containsKey(tmpFile)) {
            // Read before removeRequest so its filePath is still at hand for the stop
            // notification.
            DownloadRequest request = pendingTasks.get(tmpFile);
            // 如果下载的任务还没开始, 从等待队列中删除
            removeRequest(tmpFile, true);
            // 通知下载已停止
            notifyError(tmpFile, request.filePath);
        }
    }

    /**
     * 根据tmpFile, 判断下载任务是否被取消
     *
     * @param tmpFile
     * @return
     */
    public boolean isCancelled(String tmpFile) {
        synchronized (taskStates) {
            // Returns false when no session exists, so a task whose entry was removed keeps
            // reading.
            return taskStates.containsKey(tmpFile) ? taskStates.get(tmpFile).paused : false;
        }
    }

    /**
     * 更新状态
     *
     * @param tmpFile
     * @param version
     */
    public void updateState(String tmpFile, int version) {
        // Unknown keys are ignored. DownloadTask sends 2 when an attempt starts, 3 on success, on
        // an existing file or when retries run out, and 4 after a cancel.
        synchronized (taskStates) {
            if (taskStates.containsKey(tmpFile)) {
                TaskInfo sessionOptions = taskStates.get(tmpFile);
                sessionOptions.status = version;

                // States 3 and 4 end a session: the result is reported, then the state entry is
                // dropped. The queue entry goes too only when the request was queued (addQueue).
                if ((sessionOptions.status == 3) || (sessionOptions.status == 4)) {
                    notifyResult(sessionOptions.status, sessionOptions.filePath, sessionOptions.url);

                    removeRequest(sessionOptions.url, sessionOptions.addQueue);
                }
            }
        }
    }

    /**
     * 更新下载进度
     *
     * @param tmpFile
     * @param level
     */
    public void updateProgress(String tmpFile, int level) {
        synchronized (taskStates) {
            // Progress for urls without a session is dropped; otherwise it is stored in the
            // session before being forwarded.
            if (taskStates.containsKey(tmpFile)) {
                taskStates.get(tmpFile).progress = level;
                notifyProgress(tmpFile, level);
            }
        }
    }

    public void notifyProgress(String tmpFile, int level) {
        // The listener's onCancel carries the percentage and url to the chat, the channel that
        // the public-account downloads report on too.
        service.getAppInfo().getListener().onCancel(level, tmpFile);
    }

    /**
     * 处理下载完成后的通知
     *
     * @param version
     * @param subtitle
     * @param tmpFile
     */
    public void notifyResult(int version, String subtitle, String tmpFile) {
        // State 4 gives code 15 whatever is on disk; any other state gives 14 when a file exists
        // at subtitle and 13 when not. Example: retries exhausted with state 3 and no file at the
        // path give 13.
        File rcvFile = new File(subtitle);
        if (version == 4) {
            //终止下载
            service.notifyTextPair(15, tmpFile, subtitle);
        } else if (rcvFile.exists()) {
            // 下载成功, 且文件存在
            service.notifyTextPair(14, tmpFile, subtitle);
        } else {
            //下载完成, 但文件不存在
            service.notifyTextPair(13, tmpFile, subtitle);
        }

        // A finished download frees a slot, so the queue is polled again here.
        if (!pendingTasks.isEmpty()) {
            retryPendingTasks();
        }
    }

    /**
     * 通知上层业务下载已停止
     */
    public void notifyError(String tmpFile, String filePath) {
        // The same stop code 15 that notifyResult sends for state 4; the queue is then polled,
        // because markPaused reaches here after removing a queued request.
        service.notifyTextPair(15, tmpFile, filePath);

        if (!pendingTasks.isEmpty()) {
            retryPendingTasks();
        }
    }

    /**
     * 查询服务的在线状态
     *
     * @return
     */
    public boolean isNetConnected() {
        return service.isOnline();
    }

    /**
     * 将请求放到内存中的缓存里, 每次处理任务优先从内存中拿出一个下载任务放到DownloadServiceTask里进行下载
     * 如果内存缓存有相同的任务, 此时会更新其优先级
     *
     * @param request
     */
    private void putRequest(DownloadRequest request) {
        // A merge keeps the queued object, so its filePath, extra, addQueue and retryCount stay;
        // only priority, message and createTime come from the newer request, which can change its
        // place in the sort.
        if (pendingTasks.containsKey(request.url)) {
            DownloadRequest req = pendingTasks.get(request.url);
            // 更新优先级
            req.priority = request.priority;

            req.message = request.message;
            req.createTime = request.createTime;
        } else {
            pendingTasks.put(request.url, request);
        }
    }

    private DownloadStrategy getStrategy(int netStatus) {
        // Status codes -1, 2, 3 and 4 pick WifiOnlyStrategy (limit 2, stricter filter); any other
        // code, including 0, picks NormalStrategy (limit 3). Admission, selection and the limit
        // each look it up again, so a status change takes effect on the next call.
        switch (netStatus) {
            case -1:
            case 2:
            case 3:
            case 4:
                return WifiOnlyStrategy.getInstance();
            default:
                return NormalStrategy.getInstance();
        }
    }

    String getFileNameFromUrl(String url) {
        // The same url always gives the same name, so repeat downloads of a url target one file
        // under getImFolder; when Md5Util returns an empty string, the url's String.hashCode in
        // decimal is used instead.
        String url_md5 = Md5Util.md5(url);
        if (TextUtils.isEmpty(url_md5)) {
            url_md5 = String.valueOf(url.hashCode());
        }

        return url_md5;
    }

    /**
     * 处理网络错误的请求队列
     * 静默3次后, 通知消息到达重试上限
     */
    private void handleNetNone() {
        // Removing from a ConcurrentHashMap while iterating it is allowed, since its iterators are
        // weakly consistent. Running requests are skipped, so only idle queued ones are counted.
        for (Map.Entry<String, DownloadRequest> entry : pendingTasks.entrySet()) {
            if (!isRunning(entry.getKey())) {
                DownloadRequest item = entry.getValue();

                // Example: an idle request reaches retryCount 3 on the third no-network pass,
                // which reports code 13 and removes it from the queue.
                item.retryCount++;

                // 超过3次的, 返回消息重试上限失败给上层业务
                if (item.retryCount >= 3) {
                    try {
                        ImLog.debug("DownloadManager.onNetNone, msgid=" + (item.message == null ? null : item.message.msgUuid) + ", url = " + entry.getKey());

                        // Reported before removal; if reporting throws, the exception is logged
                        // and the request stays queued, its count still rising on later passes.
                        reportNetNone(entry.getValue());
                        pendingTasks.remove(entry.getKey());
                    } catch (Exception e) {
                        ImLog.error("IMDownloadService.onNetNone, exception=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 响应网络NONE状态给上层业务
     */
    private void reportNetNone(DownloadRequest req) {
        if (req != null) {
            // A request with an empty url gets no notification, yet handleNetNone still removes
            // it.
            if (!TextUtils.isEmpty(req.url)) {
                service.notifyTextPair(13, req.url, null);
            }
        }
    }

    /**
     * 从内存中选择可下载的请求
     *
     * @return
     */
    final DownloadRequest pickNextRequest() {

        DownloadRequest next = null;
        // The chosen request stays in pendingTasks; once DownloadServiceTask registers its url in
        // taskStates, isRunning keeps it from being picked again. Returns null when nothing is
        // eligible.
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            // 从等待队列中选择等待下载的任务
            List<DownloadRequest> token_list = new ArrayList<DownloadRequest>();
            // Candidates go into a temporary list because selectNext sorts its argument in place,
            // which leaves the map untouched.
            for (Map.Entry<String, DownloadRequest> entry : pendingTasks.entrySet()) {
                DownloadRequest item = entry.getValue();
                if (item != null) {
                    // 不在下载队列才有资格被下载
                    if ((!TextUtils.isEmpty(entry.getKey())) && (!isRunning(entry.getKey()))) {
                        token_list.add(item);
                    }
                }
            }

            if (!token_list.isEmpty()) {
                next = getStrategy(service.getStatusCode()).selectNext(token_list);
            }
        }

        return next;
    }

    /**
     * 根据资源url, 判断下载任务是否正在执行, 即url是否在taskStates中
     *
     * @param token
     * @return
     */
    private boolean isRunning(String token) {
        // Only presence in taskStates is checked, not the status value.
        return (!TextUtils.isEmpty(token)) && (taskStates.containsKey(token));
    }

    /**
     * 判断是否超过同时下载文件的上限数, 这里只计算正在下载的数量
     *
     * @return
     */
    private boolean isTooManyRunning() {
        int running = 0;

        // Only sessions in state 2 count, so a session registered by DownloadServiceTask whose
        // DownloadTask has not yet sent state 2 holds no slot. Example: with NormalStrategy, two
        // sessions in state 2 give 2 >= 3, false, so another task may start.
        for (Map.Entry<String, TaskInfo> entry : taskStates.entrySet()) {
            TaskInfo options = entry.getValue();
            if (options.status == 2) {
                running++;
            }
        }
        return running >= getStrategy(service.getStatusCode()).getConcurrencyLimit();
    }
}
