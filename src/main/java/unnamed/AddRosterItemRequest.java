/*
 * Request that carries the uid of a contact for RosterController to add.
 */
package unnamed;

public class AddRosterItemRequest {
    public long uid;
}
