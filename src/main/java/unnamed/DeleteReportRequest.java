/*
 * Bus event asking WorkReportController to delete the report with this id.
 */
package unnamed;

public class DeleteReportRequest
{
  public String reportId;
}
