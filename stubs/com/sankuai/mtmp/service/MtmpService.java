// Stands in for the service of the push SDK com.sankuai.mtmp, which no registry serves.
// It runs the SDK's push client (unnamed.PushClient) while it lives, and a start with the pull
// action (PullScheduler's alarm) pulls the notifications that the push link may have missed.
package com.sankuai.mtmp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.Logger;
import unnamed.PullScheduler;
import unnamed.PushClient;

public class MtmpService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        PullScheduler.getInstance(this, Logger.getInstance(this)).scheduleFirst();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.sankuai.mtmp.pull".equals(intent.getAction())) {
            PullScheduler.getInstance(this, Logger.getInstance(this)).onPull();
        }
        PushClient.getInstance(this).start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PushClient.getInstance(this).stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
