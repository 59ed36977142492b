/*
 * Builder-style description of one download: its URI, listener, file name, notification and Wi-Fi
 * options and request headers, plus a fixed timeout measured from construction.
 */
package com.sankuai.xmpp.utils;

import android.net.Uri;

import java.util.Map;

/**
 * This presents a general download task.
 */
public final class DownloadTask {
    Uri uri;
    String fileName;
    boolean showNotification;
    boolean onlyOnWifi;
    Map<String, String> headers;
    DownloadListener listener;
    /**
     * Recorded when the task object is created, not when it is enqueued, so any time before
     * enqueueing counts against the timeout.
     */
    private long startTime = System.currentTimeMillis();
    boolean deleteOnFinish = true;

    /**
     * 3 * 60 * 1000 = 180000 ms, so getDeadline() returns startTime + 180000.
     */
    private long timeoutMillis = 3 * 60 * 1000;

    public DownloadTask(Uri uri, DownloadListener listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public DownloadTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadTask setOnlyOnWifi(boolean onlyOnWifi) {
        this.onlyOnWifi = onlyOnWifi;
        return this;
    }

    public long getDeadline() {
        return startTime + timeoutMillis;
    }

    public DownloadTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
}
