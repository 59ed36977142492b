/*
 * Holds one resource request: url, target path, priority, queueing choice, token extra, creation
 * time and an optional message, which the manager queues and the strategies filter and order.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 请求资源的基本信息
 */
public class DownloadRequest {
    /**
     * 资源URL
     */
    public String url;

    /**
     * filePath下载好的文件存放路径
     */
    public String filePath;

    /**
     * 任务优先级, 数值越大越优先下载
     * <p/>
     * 默认优先级为1
     */
    public int priority = 1;

    /**
     * 是否将任务存放到待下载队列中, 当是true时, 任务将被manager按照策略队列管理, 当是false时, 任务将会被立即执行
     */
    public boolean addQueue = true;

    /**
     * 扩展信息, 下载时作为token传给服务端
     */
    public String extra;

    /**
     * 创建任务时的时间, 默认使用当前系统时间, 带消息时使用消息的时间
     */
    public long createTime;

    public MsgInfo message;

    /**
     * Raised by each no-network pass in DownloadManager.handleNetNone; at 3 the request is
     * reported and dropped.
     */
    public int retryCount;

    public DownloadRequest(int priority, String url, String extra) {
        this.priority = priority;
        this.url = url;
        this.extra = extra;
        this.createTime = System.currentTimeMillis();
    }

    public DownloadRequest(int priority, String url, String extra, MsgInfo message) {
        this.priority = priority;
        this.url = url;
        this.extra = extra;
        this.message = message;
        // The message must not be null, since its sstamp becomes createTime.
        this.createTime = message.sstamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            DownloadRequest request = (DownloadRequest) o;
            // Equality and hash depend only on the url, matching the url keys of the manager's
            // maps.
            return TextUtils.equals(url, request.url);
        }
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
