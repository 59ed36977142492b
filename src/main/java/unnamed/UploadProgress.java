/*
 * An int code and a String message, the same shape as ApplyAuthorityRequest.
 */
package unnamed;

public class UploadProgress {
	public int code;
	public String message;
}
