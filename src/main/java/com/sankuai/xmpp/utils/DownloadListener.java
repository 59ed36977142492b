package com.sankuai.xmpp.utils;

/**
 * This presents the listener which is used to receive download status callback.
 */
public interface DownloadListener {
    void onPending(long tid);

    /**
     * reason is the DownloadManager COLUMN_REASON value; paused downloads are reported here too.
     */
    void onFailed(long tid, int reason);

    void onProgress(long tid, int bytesDld, int bytesTotal);

    void onSuccess(long tid, String file);

    void onTimeout(long tid);
}
