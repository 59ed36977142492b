/*
 * Answer to a report lookup. found stays false on errors and when the report is marked deleted.
 */
package unnamed;

public class ReportProfileResult extends BaseResult {
    public long uid;
    public long createTime;
    public String work;
    public String plan;
    public ReportType type;
    public long date;
    public String username;
    public String reportId;
    public String problem;
    public boolean found;

}
