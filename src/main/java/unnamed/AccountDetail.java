package unnamed;

/**
 * The account-specific extension of a vcard, parsed from its "extend" JSON: a VcardProfile for a
 * person, an ExtendedVcard (fields and items) for the other kinds.
 */
public abstract class AccountDetail {
}
