/*
 * Carries a queried org node and the outcome of fetching it.
 */
package unnamed;

public class OrgEvent
{
    public OrgNode org;
    public OrgResultCode status;
    
    public OrgEvent(final OrgNode org, final OrgResultCode status) {
        this.org = org;
        this.status = status;
    }
}
