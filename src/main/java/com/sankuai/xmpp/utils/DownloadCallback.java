/*
 * Callback a DownloadClient invokes with each matched download result.
 */
package com.sankuai.xmpp.utils;

import unnamed.DownloadResult;

public interface DownloadCallback {
    void onDownloadFinished(DownloadClient client, DownloadResult result, Object data);
}
