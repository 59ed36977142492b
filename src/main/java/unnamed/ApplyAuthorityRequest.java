package unnamed;

/**
 * A plain holder for an int code and a String message, which default to zero and null.
 */
public class ApplyAuthorityRequest {
	public int code;
	public String message;
}
