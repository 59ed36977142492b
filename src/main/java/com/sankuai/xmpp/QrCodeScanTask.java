package com.sankuai.xmpp;

import roboguice.util.SafeAsyncTask;

import unnamed.BarcodeScanUtil;

/**
 * Runs BarcodeScanUtil.scanImageFile on a local file path off the main thread. A true result shows
 * dialog item 4, which opens the QR decoder.
 */
class QrCodeScanTask extends SafeAsyncTask<Boolean> {
    final PhotoShowFragment owner;
    final String url;

    QrCodeScanTask(PhotoShowFragment fragment, String url) {
        super();
        owner = fragment;
        this.url = url;
    }

    @Override
    public Boolean call() {
        return checkFileExists();
    }

    @Override
    protected void onSuccess(Boolean t) {
        onSaveResult(t);
    }

    public Boolean checkFileExists() {
        return BarcodeScanUtil.scanImageFile(url);
    }

    protected void onSaveResult(Boolean result) {
        if (result) {
            owner.dialog.showItem(4);
        }
    }
}
