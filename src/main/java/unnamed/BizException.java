/*
 * Checked exception that carries an integer error type, set by both constructors, beside the usual
 * message and optional cause.
 */
package unnamed;

public class BizException extends Exception {

    public int errorType;

    public BizException(int type, String detailMessage) {
        super(detailMessage);
        errorType = type;
    }

    public BizException(int type, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        errorType = type;
    }
}
