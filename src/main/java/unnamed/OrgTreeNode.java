/*
 * Base for org tree entries: a parent org id that defaults to "-1", and a display name that
 * toString returns.
 */
package unnamed;

public class OrgTreeNode
{
    public String currentOrgId;
    public String name;
    
    public OrgTreeNode() {
        this.currentOrgId = "-1";
    }
    
    @Override
    public String toString() {
        return this.name;
    }
}
