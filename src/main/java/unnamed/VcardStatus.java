/*
 * Plain holder for an int status, a uid and a URL.
 */
package unnamed;

public class VcardStatus {

	public int status;

	public long uid;

	public String url;
}
