/*
 * Holds an int code and a message string, with no behavior.
 */
package unnamed;

public class CancelBorrowRequest {
    public int code;
    public String message;
}
