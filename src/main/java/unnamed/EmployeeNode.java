/*
 * Org tree entry for an employee, with a uid and a role where 1 marks the leader.
 */
package unnamed;

public class EmployeeNode extends OrgTreeNode
{
    public int role;
    public long uid;
}
