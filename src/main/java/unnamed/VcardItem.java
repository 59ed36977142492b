/*
 * Plain holder for one string key and its string value.
 */
package unnamed;

public class VcardItem {

	public String key;
	public String value;

}
