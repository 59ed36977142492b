/*
 * Plain holder for one labeled field and its string attribute map.
 */
package unnamed;

import java.util.HashMap;

public class VcardField {

	public String label;
	public HashMap<String, String> attributes;

}
