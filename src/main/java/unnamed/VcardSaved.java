/*
 * Event carrying a vcard just returned for a forced request.
 */
package unnamed;

public class VcardSaved {
	public VcardBase info;
}
