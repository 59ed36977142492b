/*
 * Response wrapping one booking's details and an isSeize flag, beside the inherited rescode.
 */
package unnamed;

import java.io.Serializable;

public class BookEntryResult extends BaseResponse implements Serializable {
    public int code;
    public String message;
    public BookEntryDetail bookResult;
    public boolean isSeize;
}
