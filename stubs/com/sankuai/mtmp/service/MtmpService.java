// Stands in for the service of Meituan's push SDK (com.sankuai.mtmp), which no registry serves.
// It keeps no connection to a push server: a start only keeps the service alive until stopped.
package com.sankuai.mtmp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MtmpService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
