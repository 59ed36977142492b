package unnamed;

import java.util.HashMap;

/**
 * Stores the permit switches of one group.
 */
public class UpdateFlagsTask implements Runnable {
    private long gid;
    private HashMap<String, Boolean> permits;

    public UpdateFlagsTask(long gid, HashMap<String, Boolean> permits) {
        this.gid = gid;
        this.permits = permits;
    }

    @Override
    public void run() {
        GroupPermitTable table = ImDBService.getInstance().getGroupPermitTable();
        if (table == null) {
            ImLog.debug("UpdateFlagsTask.run, GPermitTable = null");
            return;
        }
        table.setGPermits(gid, permits);
    }
}
