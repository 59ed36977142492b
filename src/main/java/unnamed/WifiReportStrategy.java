/*
 * Upload strategy chosen for network type 1. It uploads once the log file passes 30720 bytes, or
 * at any non-zero size when forced.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class WifiReportStrategy extends ReportStrategy {

    private static WifiReportStrategy instance = null;

    private WifiReportStrategy() {
        start();
    }

    /**
     * Clearing instance makes the next getInstance build a fresh strategy, with a new timer and
     * unset paths.
     */
    @Override
    public void stop() {
        super.stop();
        instance = null;
    }

    public static WifiReportStrategy getInstance() {
        if (instance == null) {
            synchronized (WifiReportStrategy.class) {
                if (instance == null) {
                    instance = new WifiReportStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void report(boolean isForce) {
        if (!TextUtils.isEmpty(logFilePath)) {
            File f = new File(logFilePath);
            if (f.exists() && f.length() != 0L) {
                long len = f.length();
                ProtoLog.info("WifiReportStrategy.report,length=" + len + ", force = " + isForce);
                // For example, a 40000-byte file uploads on any call, while a 10000-byte one waits
                // for a forced report from ReportStrategyTask.
                if (len > 30720L || isForce) {
                    LogReportTask task = new LogReportTask(logDir);
                    TaskScheduler.getInstance().post(task);
                    this.lastReportTime = System.currentTimeMillis();
                }
            }
        }
    }
}
