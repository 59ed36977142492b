package unnamed;

/**
 * Flag edit where important picks the group flag over the star, and addIfMissing adds an absent
 * contact.
 */
public class UpdateRosterFlagRequest extends RosterUpdateRequest {
    public boolean addIfMissing;
    public boolean important;
}
