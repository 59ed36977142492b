/*
 * Checks the image file at path for a barcode through BarcodeScanUtil, with call running as
 * SafeAsyncTask's background work. onSuccess reveals action item 4 on the owner's dialog only when
 * the scan returns true, and leaves it hidden otherwise.
 */
package com.sankuai.xmpp;

import roboguice.util.SafeAsyncTask;

import unnamed.BarcodeScanUtil;

class QrCodeScanTask extends SafeAsyncTask<Boolean> {
    final PhotoShowFragment owner;
    final String path;

    QrCodeScanTask(PhotoShowFragment fragment, String path) {
        super();
        owner = fragment;
        this.path = path;
    }

    @Override
    public Boolean call() {
        return scanForQrCode();
    }

    @Override
    protected void onSuccess(Boolean t) {
        showQrCodeItem(t);
    }

    public Boolean scanForQrCode() {
        return BarcodeScanUtil.scanImageFile(path);
    }

    protected void showQrCodeItem(Boolean result) {
        if (result) {
            owner.dialog.showItem(4);
        }
    }
}
