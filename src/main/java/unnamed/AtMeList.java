/*
 * Adds nothing to ArrayList; AtMeInfo here is a type parameter, not a concrete type.
 */
package unnamed;

import java.util.ArrayList;

public class AtMeList<AtMeInfo> extends ArrayList<AtMeInfo> {

}
