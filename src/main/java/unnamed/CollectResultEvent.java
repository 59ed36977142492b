/*
 * Save outcome, echoing the request's handler type and messageId.
 */
package unnamed;

public class CollectResultEvent extends BaseResult {

    public int type;
    public String messageId;
}
