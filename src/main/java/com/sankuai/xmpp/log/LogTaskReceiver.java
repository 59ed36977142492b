/*
 * Carries the service's alarm broadcasts back into DxLogService: the hourly size action triggers
 * rotateLogIfLarge, and the daily switch action is matched without further work.
 */
package com.sankuai.xmpp.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xmpp.utils.DxLog;

class LogTaskReceiver extends BroadcastReceiver {
    final DxLogService service;

    LogTaskReceiver(DxLogService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        DxLog.logForObject(this, "logTaskReceiver action : " + act);
        // Putting the constant first means a broadcast with a null action cannot throw here.
        if (DxLogService.logSizeAction.equals(act)) {
            service.rotateLogIfLarge();
        } else if (DxLogService.switchLogFileAction.equals(act)) {
        }
    }
}
