/*
 * Base for upload strategies. start schedules a ReportStrategyTask on a new timer, first after 30
 * seconds and then hourly, and each subclass's report decides whether the log file is uploaded.
 * setPaths must be called before report has a file to check.
 */
package unnamed;

import java.util.Timer;

public abstract class ReportStrategy {

    protected Timer timer;
    /**
     * Zero until the first upload, and ReportStrategyTask forces a report while it is zero.
     */
    protected long lastReportTime;
    protected long reportIntervalMs = 60 * 60 * 1000L;
    protected long initialDelayMs = 30 * 1000L;
    protected ReportStrategyTask reportTask;
    protected String logFilePath = null;
    protected String logDir = null;

    public abstract void report(boolean isForce);

    public void stop() {
        if (reportTask != null) {
            reportTask.cancel();
        }

        reportTask = null;
        timer.purge();
    }

    public void setPaths(String filePath, String dir) {
        this.logFilePath = filePath;
        this.logDir = dir;
    }

    protected void start() {
        timer = new Timer("DXSDK_LOG_REPORT");
        if (reportTask == null) {
            reportTask = new ReportStrategyTask(this);
            timer.schedule(reportTask, initialDelayMs, reportIntervalMs);
        }
    }

}
