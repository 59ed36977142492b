/*
 * Vcard kinds; VcardFactory builds users as UTYPE, services as PSTYPE and groups as GTYPE.
 */
package unnamed;

public enum VcardType {
    GTYPE,
    UTYPE,
    PSTYPE,
    PUTYPE
}
