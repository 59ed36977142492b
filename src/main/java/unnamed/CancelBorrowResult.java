/*
 * BaseResult that adds a message string and an int borrow id.
 */
package unnamed;

public class CancelBorrowResult extends BaseResult {
    public String message;

    public int borrowId;
}
