package unnamed;

/**
 * Drops the stored permits of one group, so that the next query fetches them anew.
 */
public class ClearHistoryTask implements Runnable {
    private final long gid;

    public ClearHistoryTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GroupPermitTable table = ImDBService.getInstance().getGroupPermitTable();
        if (table == null) {
            ImLog.debug("ClearHistoryTask.run, GroupPermitTable = null");
            return;
        }
        table.deleteGPermits(gid);
    }
}
