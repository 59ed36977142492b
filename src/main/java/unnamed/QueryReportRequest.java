/*
 * Bus event asking for one report, answered with a ReportProfileResult.
 */
package unnamed;

public class QueryReportRequest
{
  public String reportId;
}
