package com.sankuai.xmpp;

import android.view.View;

import unnamed.CancelDownloadRequest;

class StatusCancelClickListener implements View.OnClickListener {
    final StatusCancelPoster runnable;

    StatusCancelClickListener(StatusCancelPoster runnable) {
        this.runnable = runnable;
    }

    /**
     * During a download, a click posts a CancelDownloadRequest for pendingUrl and the chat type on the
     * background bus.
     */
    @Override
    public void onClick(View v) {
        runnable.owner.backgroundBus.post(new CancelDownloadRequest(runnable.owner.pendingUrl, runnable.owner.photoInfo.chatType));
    }
}
