/*
 * Page of reports parsed by Gson; rescode stays -1 unless a reply sets it.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class ReportListResult implements Serializable {
    public long lastRId;
    public String message;
    public List<WorkReportRecord> reports;
    public int rescode = -1;
}
