package unnamed;

/**
 * Sets a contact's remark name, adding the contact first when it is not in the roster.
 */
public class UpdateRosterNameRequest extends RosterUpdateRequest{
    public String name;
}
