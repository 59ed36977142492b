/*
 * Tracks one caller's outstanding downloads, keyed by file path and URL. Each new request is
 * posted once on the hub's background bus, and each matching result goes back to the callback
 * along with the data given at submit.
 */
package com.sankuai.xmpp.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.DownloadFileRequest;
import unnamed.DownloadResult;

public class DownloadClient {
    private DownloadHub hub;
    private DownloadCallback callback;

    DownloadClient(DownloadHub hub, DownloadCallback callback) {
        this.hub = hub;
        this.callback = callback;
    }

    /**
     * The key is filePath + "_" + url, so "a.jpg" and "u1" give "a.jpg_u1". The value is the
     * caller data handed back with the result.
     */
    private Map<String, Object> pendingData = Collections.synchronizedMap(new HashMap<String, Object>());

    public void submit(DownloadFileRequest details, Object data) {
        String key = buildKey(details.filePath, details.url);
        // A repeated key only replaces the data, so the request is posted once and the callback
        // fires once, with the latest data.
        if (pendingData.containsKey(key)) {
            pendingData.put(key, data);
        } else {
            pendingData.put(key, data);
            hub.mBackgroundBus.post(details);
        }
    }

    public void release() {
        hub.clients.remove(this);
    }

    final void dispatchResult(DownloadResult result) {
        // Built as (second, first) to match submit's (filePath, url); swapping them would
        // match nothing.
        String key = buildKey(result.second, result.first);
        // Results for keys this client never submitted, or has already delivered, are ignored.
        // Removing the entry lets the same key be submitted again.
        if (pendingData.containsKey(key)) {
            Object data = pendingData.remove(key);
            if (callback != null) {
                callback.onDownloadFinished(this, result, data);
            }
        }
    }

    private String buildKey(String localFilePath, String resourceUri) {
        return localFilePath + "_" + resourceUri;
    }
}
