/*
 * Org tree entry for a child organization; its id defaults to empty.
 */
package unnamed;

public class OrgNode extends OrgTreeNode
{
    public String orgId;
    
    public OrgNode() {
        this.orgId = "";
    }
}
