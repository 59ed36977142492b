/*
 * Outcome of a delete request, posted with the id of the report concerned.
 */
package unnamed;

public class DeleteReportResult extends BaseResult
{
  public String reportId;
}
