package unnamed;

/**
 * Drops the stored members of one group, for a group left or dissolved.
 */
public class DeleteSessionTask implements Runnable {
    private final long gid;

    public DeleteSessionTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupStore();
        if (table == null) {
            ImLog.debug("DeleteSessionTask.run, GroupMemberTable = null");
            return;
        }
        table.clearGroupMembers(gid);
    }
}
