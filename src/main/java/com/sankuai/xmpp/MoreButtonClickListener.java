/*
 * Opens the action sheet with item 4 hidden. For a non-GIF picture that has a local file, it then
 * starts a background QR scan that can show item 4 again.
 */
package com.sankuai.xmpp;

import android.view.View;

class MoreButtonClickListener implements View.OnClickListener {
    final PhotoShowFragment owner;

    MoreButtonClickListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.hideItem(4);
        owner.dialog.show();
        if (!owner.mIsGif && owner.localFile != null) {
            owner.startQrCodeScan(owner.localFile.getAbsolutePath());
        }
    }
}
