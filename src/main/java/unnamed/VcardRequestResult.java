/*
 * Result event with the server rescode and data message; failures leave defaults.
 */
package unnamed;

public class VcardRequestResult {
	
	public int resultCode;
	public String message;

}
