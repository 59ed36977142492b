package unnamed;

/**
 * Clears a closed group: its entry in the joined-group list and its stored members go, then the
 * session reports the close as done.
 */
public class ClearSessionTask implements Runnable {
    private final ImClient session;
    private final long gid;

    public ClearSessionTask(ImClient session, long gid) {
        this.session = session;
        this.gid = gid;
    }

    @Override
    public void run() {
        ImDBService db = ImDBService.getInstance();
        if (db.getGListTable() != null) {
            db.getGListTable().deleteGListItem(gid);
        }
        if (db.getGroupMemberTable() != null) {
            db.getGroupMemberTable().clearGroupMembers(gid);
        }
        session.notifyGroupRemovedFromList(0, gid);
    }
}
