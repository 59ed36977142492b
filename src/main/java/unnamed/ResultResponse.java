/*
 * A BaseResult whose constructor sets the inherited status field to the given ResultStatus.
 */
package unnamed;

public class ResultResponse extends BaseResult {

    public ResultResponse(ResultStatus status) {
        this.status = status;
    }
}
