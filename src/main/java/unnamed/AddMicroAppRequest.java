/*
 * Holds one public int, value, which reads zero until a caller assigns it.
 */
package unnamed;

public class AddMicroAppRequest {
	public int value;
}
