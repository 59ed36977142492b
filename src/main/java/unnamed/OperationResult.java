/*
 * Carries the ResultCode given to its constructor, plus schedule fields that stay zero, null or
 * false until callers assign them.
 */
package unnamed;

public class OperationResult {
    public ResultCode result;
    public String name;
    public String location;
    public long startDate;
    public long endDate;
    public int status;
    public String trigger;
    public String description;
    public long creatorId;
    public String attendees;

    public OperationResult(ResultCode result) {
        this.result = result;
    }
}
