package unnamed;

import java.util.ArrayList;

/**
 * Replaces the stored members of one group with the full list the server sent.
 */
public class ReplaceGroupMembersTask implements Runnable {
    private long gid;
    private ArrayList<GroupMemberItem> members;

    public ReplaceGroupMembersTask(long gid, ArrayList<GroupMemberItem> members) {
        this.gid = gid;
        // A copy: GroupInfoHelper sorts the server's list for its listeners while this task may be
        // writing it on ProtoWorker.
        this.members = new ArrayList<GroupMemberItem>(members);
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupMemberTable();
        if (table == null) {
            ImLog.debug("ReplaceGroupMembersTask.run, GMemberTable = null");
            return;
        }
        table.replaceMembers(gid, members);
    }
}
