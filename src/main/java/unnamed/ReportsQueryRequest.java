package unnamed;

import java.util.Set;

/**
 * One page of the work report list under the chosen filters: whose reports (reporterType, with
 * the chosen reporters), which period (timeType), day or week reports (reportType), and the last
 * report id already shown (0 for the first page).
 */
public class ReportsQueryRequest {
    public int reporterType;
    public int timeType;
    public int reportType;
    public long lastRId;
    public Set<Long> reporters;

    public ReportsQueryRequest(int reporterType, int timeType, int reportType, long lastRId, Set<Long> reporters) {
        this.reporterType = reporterType;
        this.timeType = timeType;
        this.reportType = reportType;
        this.lastRId = lastRId;
        this.reporters = reporters;
    }
}
