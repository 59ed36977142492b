/*
 * Two outcomes, SUCCESS and FAIL; OperationResult takes one of them in its constructor.
 */
package unnamed;

public enum ResultCode {
    SUCCESS,
    FAIL;
}
