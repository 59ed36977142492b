package unnamed;

/**
 * Empties the stored list of joined groups (the server sent an empty list).
 */
public class ClearGListTask implements Runnable {

    @Override
    public void run() {
        GListTable table = ImDBService.getInstance().getGListTable();
        if (table == null) {
            ImLog.debug("ClearGListTask.run, GListTable = null");
            return;
        }
        table.clearGList();
    }
}
