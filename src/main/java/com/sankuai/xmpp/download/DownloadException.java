/*
 * Exception carrying a numeric final status that the retry loop in DownloadThread reads to decide
 * whether to retry and which code to report.
 */
package com.sankuai.xmpp.download;

class DownloadException extends Exception {
    public int mFinalStatus;

    public DownloadException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public DownloadException(int finalStatus, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mFinalStatus = finalStatus;
    }
}
