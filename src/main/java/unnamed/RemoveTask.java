package unnamed;

/**
 * Drops one group from the stored list of joined groups.
 */
public class RemoveTask implements Runnable {
    private long gid;

    public RemoveTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GListTable table = ImDBService.getInstance().getGListTable();
        if (table == null) {
            ImLog.debug("RemoveTask.run, GListTable = null");
            return;
        }
        table.deleteGListItem(gid);
    }
}
