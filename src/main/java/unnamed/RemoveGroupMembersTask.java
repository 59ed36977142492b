package unnamed;

import java.util.ArrayList;

/**
 * Takes members out of a group's stored member list: the members removed from it, or the current
 * user after leaving it.
 */
public class RemoveGroupMembersTask implements Runnable {
    private final long gid;
    private final ArrayList<Long> uids;

    public RemoveGroupMembersTask(long gid, ArrayList<Long> uids) {
        this.gid = gid;
        this.uids = uids;
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupMemberTable();
        if (table == null || uids == null || uids.isEmpty()) {
            ImLog.debug("RemoveGroupMembersTask.run, nothing to remove, gid=" + gid);
            return;
        }
        table.delMembers(gid, uids);
    }
}
