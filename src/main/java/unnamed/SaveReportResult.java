/*
 * Outcome of a save; on SUCCESS it echoes the saved fields and the new report id.
 */
package unnamed;

public class SaveReportResult extends BaseResult {
    public ReportType type;
    public long date;
    public String work;
    public String plan;
    public String reportId;
}
