/*
 * Holder for a single numeric uid, with no other state.
 */
package unnamed;

public class VcardKey {

	public long uid;

}
