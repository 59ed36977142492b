/*
 * One report entry in ReportListResult.reports, filled by Gson, which matches these field names to
 * the reply's JSON keys.
 */
package unnamed;

import java.io.Serializable;

public class WorkReportRecord implements Serializable {
    public long createTime;
    public long date;
    public String plan;
    public String problem;
    public long rid;
    public int type;
    public long uid;
    public String username;
    public String work;
}
