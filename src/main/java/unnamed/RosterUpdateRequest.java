package unnamed;

/**
 * Base request for roster edits; RosterController acts only on its two subclasses.
 */
public class RosterUpdateRequest {
    public long uid;
}
