/*
 * Event payload carrying one loaded vcard, which may be null.
 */
package unnamed;

public class VcardLoaded {
    public VcardBase info;
}
