/*
 * Request that carries the uid of a contact for RosterController to remove.
 */
package unnamed;

public class DeleteRosterItemRequest {
    public long uid;
}
