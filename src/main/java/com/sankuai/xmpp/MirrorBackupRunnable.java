/*
 * Runnable started on a new thread by the triple click in AboutActivity, so the mirror backup runs
 * off the main thread.
 */
package com.sankuai.xmpp;

import android.content.Context;

import com.sankuai.xmpp.utils.FileBackupUtils;

class MirrorBackupRunnable implements Runnable {
    final AboutActivity activity;
    final Context context;

    MirrorBackupRunnable(AboutActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        FileBackupUtils.backupFilesToMirror(context);
    }
}
