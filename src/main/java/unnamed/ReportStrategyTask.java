/*
 * Periodic check that forces a report when none was made yet or the last one is more than one
 * report interval old, an hour by default.
 */
package unnamed;

import java.util.TimerTask;

final class ReportStrategyTask extends TimerTask {
    final ReportStrategy strategy;

    ReportStrategyTask(ReportStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void run() {
        synchronized (strategy) {
            if (strategy.lastReportTime == 0L || System.currentTimeMillis() - strategy.lastReportTime > strategy.reportIntervalMs) {
                strategy.report(true);
            }
        }
    }
}
