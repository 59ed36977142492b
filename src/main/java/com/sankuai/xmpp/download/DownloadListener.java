/*
 * Callbacks for progress, completion with the file path, and failure with a code; DownloadQueue
 * delivers them on the main thread.
 */
package com.sankuai.xmpp.download;

public interface DownloadListener {
    void onProgress(long totalLength, long downloadedLength);
    void onComplete(String filePath);
    void onFailed(int errorCode);
}
