/*
 * The three values that VcardFactory.buildService assigns for service types 1, 2 and 3.
 */
package unnamed;

public enum VcardSource {

    SYSTEM,
    SUBSCRITION,
    CUSTOMER
}
