package unnamed;

/**
 * Plain code and message pair; defaults are zero and null.
 */
public class ErrorInfo3 {
	public int code;
	public String message;
}
