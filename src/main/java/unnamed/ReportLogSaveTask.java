/*
 * Timer task that writes buffered events to LogReporter's current file while logging is active,
 * and cancels itself after 50 seconds without a new event.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

final class ReportLogSaveTask extends TimerTask {
    final LogReporter logger;
    private List<LogEvent> pendingEvents;

    /**
     * Takes the events buffered at creation and clears the shared buffer. writeEvents empties
     * pendingEvents after a successful write, so later runs only check the idle time.
     */
    public ReportLogSaveTask(LogReporter logger) {
        this.logger = logger;
        if (LogReporter.eventBuffer != null) {
            pendingEvents = new ArrayList<>(LogReporter.eventBuffer);
            LogReporter.eventBuffer.clear();
        }
    }

    @Override
    public void run() {
        // Holds the LogReporter lock, as save's posted task does, so the two writers do not
        // interleave lines in the file.
        synchronized (logger) {
            try {
                logger.writeEvents(pendingEvents);
                if (System.currentTimeMillis() - logger.lastLogTime > 50000L) {
                    logger.stopSaveTask();
                }
            } catch (BizException ex) {
                ProtoLog.error("LogReportService.ReportLogSaveTask.run, ex = " + ex.toString());
            }

        }
    }
}
