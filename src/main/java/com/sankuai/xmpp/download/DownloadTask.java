/*
 * Mutable state of one download, shared by the queue, the worker thread and the main-thread
 * callbacks.
 */
package com.sankuai.xmpp.download;

public class DownloadTask {
    int id;
    String url;
    String path;
    String contentType;
    long totalLength;
    long downloadedLength;
    boolean resumable;
    DownloadListener listener;
    // 1 = stop requested, 3 = cancel requested
    int status = 0;
}
