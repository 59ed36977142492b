/*
 * Handles cancel and stop broadcasts by passing the intent's download_id extra to the injected
 * FileDownloadManager; any other action is ignored.
 */
package com.sankuai.xmpp.download;

import com.google.inject.Inject;

import android.content.Context;
import android.content.Intent;

import roboguice.receiver.RoboBroadcastReceiver;


public class DownloadReceiver extends RoboBroadcastReceiver {
    @Inject
    private FileDownloadManager downloadManager;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        // Defaults to -1 when the extra is absent; no task ever has that id, so the request then
        // does nothing.
        int id = intent.getIntExtra("download_id", -1);
        if ("com.sankuai.xmpp.download.CANCEL".equals(intent.getAction())) {
            downloadManager.cancel(id);
        } else if ("com.sankuai.xmpp.download.STOP".equals(intent.getAction())) {
            downloadManager.stop(id);
        }
    }
}
