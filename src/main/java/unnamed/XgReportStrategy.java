/*
 * Upload strategy chosen for every network type other than 1. It uploads a non-empty log file only
 * on a forced report, never because of file size.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class XgReportStrategy extends ReportStrategy {

    private static XgReportStrategy instance = null;

    public XgReportStrategy() {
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

    public static XgReportStrategy getInstance() {
        if (instance == null) {
            synchronized (XgReportStrategy.class) {
                if (instance == null) {
                    instance = new XgReportStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void report(boolean isForce) {
        if (!TextUtils.isEmpty(logFilePath)) {
            // Calls with isForce false, such as reportLog(false) after a flush, do nothing here,
            // so files wait for a forced report.
            if (isForce) {
                File f = new File(logFilePath);
                if (f.exists() && f.length() != 0L) {
                    ProtoLog.info("XGReportStrategy.report,length=" + f.length());
                    LogReportTask task = new LogReportTask(logDir);
                    TaskScheduler.getInstance().post(task);
                    this.lastReportTime = System.currentTimeMillis();
                }
            }
        }
    }
}
