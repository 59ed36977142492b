package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Handler;
import android.os.Message;

/**
 * A collect request held while the collector jar downloads. The message that releases it carries
 * in arg1 whether the download succeeded (1).
 */
class PendingCollectTask extends Handler {
    private final CollectorJarManager manager;
    private final Context context;
    private final Intent intent;

    PendingCollectTask(CollectorJarManager manager, Context context, Intent intent) {
        super(Looper.getMainLooper());
        this.manager = manager;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void handleMessage(Message msg) {
        manager.startNewCollect(context, intent, msg.arg1 == 1);
    }
}
