package com.sankuai.xmpp.utils;

import unnamed.PairResult;

public interface DownloadCallback {
    /**
     * data is the object given to the matching submit; after repeated submits it is the latest
     * one.
     */
    void onDownloadFinished(DownloadClient client, PairResult result, Object data);
}
