package unnamed;

/**
 * Drops the stored members of one group, for a group left or dissolved.
 */
public class ClearGroupMembersTask implements Runnable {
    private final long gid;

    public ClearGroupMembersTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupMemberTable();
        if (table == null) {
            ImLog.debug("ClearGroupMembersTask.run, GroupMemberTable = null");
            return;
        }
        table.clearGroupMembers(gid);
    }
}
