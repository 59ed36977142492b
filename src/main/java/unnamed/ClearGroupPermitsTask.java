package unnamed;

/**
 * Drops the stored permits of one group, so that the next query fetches them anew.
 */
public class ClearGroupPermitsTask implements Runnable {
    private final long gid;

    public ClearGroupPermitsTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GroupPermitTable table = ImDBService.getInstance().getGroupPermitTable();
        if (table == null) {
            ImLog.debug("ClearGroupPermitsTask.run, GroupPermitTable = null");
            return;
        }
        table.deleteGPermits(gid);
    }
}
