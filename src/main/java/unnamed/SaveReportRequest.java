/*
 * Bus event asking WorkReportController to save a day or week report.
 */
package unnamed;

public class SaveReportRequest {
    public String work;
    public String plan;
    public String problem;
    public ReportType type;
    public long date;

}
