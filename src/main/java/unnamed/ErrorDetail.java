package unnamed;

/**
 * Code and message pair; defaults are zero and null.
 */
public class ErrorDetail {
	public int code;
	public String message;
}
