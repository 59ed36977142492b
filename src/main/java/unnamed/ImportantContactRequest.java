package unnamed;

/**
 * Request about important (starred) contacts, handled by RosterController: a query of the flags of
 * some uids, or an update of one uid's flag.
 */
public abstract class ImportantContactRequest {
}
