/*
 * Restarts DxLog collection once the service is created: with the wake lock held it lists
 * processes, kills existing logcat, clears the buffer, starts a new logcat on a fresh file and,
 * after one second, arms the hourly size check if storage is mounted.
 */
package com.sankuai.xmpp.log;

import com.sankuai.xmpp.utils.DxLog;

import java.util.List;

class LogCollectThread extends Thread {
    final DxLogService service;

    public LogCollectThread(DxLogService service) {
        super("DxLogCollectThread");
        this.service = service;
        DxLog.logForObject(this, "DxLogCollectThread");
    }

    @Override
    public void run() {
        DxLog.logForObject(this, "DxLogCollectThread mLogPath : " + DxLogService.logPath);
        // Emptied before the restart; startLogcatCollect assigns the new path.
        DxLogService.logPath = "";
        boolean acquired = false;
        try {
            service.wakeLock.acquire();
            // The flag makes finally release the lock only when acquire succeeded, since releasing
            // an unheld wake lock throws.
            acquired = true;
            List<String> processList = service.getProcessList();
            List<ProcessInfo> allProcessInfoList = service.buildProcessInfoList(processList);
            service.killLogcatProcesses(allProcessInfoList);
            service.clearLogcat();
            service.startLogcatCollect();
            sleep(1000);
            service.startSizeCheckIfMounted();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                service.wakeLock.release();
            }
        }
    }
}
