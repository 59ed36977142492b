package unnamed;

import android.text.TextUtils;

/**
 * Equality and hash depend only on url, matching the url keys in PubDownloadManager. Requests with
 * equal urls compare equal whatever their priority.
 */
public class PubDownloadRequest {
    public String url;
    public int priority = 1;
    public long timestamp;
    public String filePath;
    public PubMsgInfo msg;
    public int retryCount;
    public boolean addQueue = false;
    public String extra;

    public PubDownloadRequest(int priority, String url, String extra) {
        this.priority = priority;
        this.url = url;
        this.extra = extra;
        // Among equal priorities, the earlier timestamp is picked first.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PubDownloadRequest that = (PubDownloadRequest) o;
        return TextUtils.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
