/*
 * Carries the source URL, local destination path and callback for one download into
 * FileDownloadManager.enqueue.
 */
package com.sankuai.xmpp.download;

public class DownloadRequest {
    String url;
    String path;
    DownloadListener listener;

    public DownloadRequest(String url, String path, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }
}
