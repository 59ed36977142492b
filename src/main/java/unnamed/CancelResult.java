/*
 * Holds an int code together with a text message.
 */
package unnamed;

public class CancelResult {
    public int code;
    public String message;
}
