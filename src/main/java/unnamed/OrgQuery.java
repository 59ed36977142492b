/*
 * Event naming the org node whose children fetchOrgList should fetch.
 */
package unnamed;

public class OrgQuery
{
    public OrgNode org;
}
