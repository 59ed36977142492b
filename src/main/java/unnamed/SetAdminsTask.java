package unnamed;

/**
 * Stores a manager transfer: the new manager becomes moderator and the old one, the current
 * user, an ordinary participant.
 */
public class SetAdminsTask implements Runnable {
    private long gid;
    private long newManager;
    private long oldManager;

    public SetAdminsTask(long gid, long newManager, long oldManager) {
        this.gid = gid;
        this.newManager = newManager;
        this.oldManager = oldManager;
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupMemberTable();
        if (table == null) {
            ImLog.debug("SetAdminsTask.run, GMemberTable = null");
            return;
        }
        table.updateMemberRole(gid, newManager, "moderator");
        table.updateMemberRole(gid, oldManager, "participant");
    }
}
