package unnamed;

/**
 * Adds one newly created group to the stored list of joined groups, joined now.
 */
public class AddGListItemTask implements Runnable {
    private long gid;

    public AddGListItemTask(long gid) {
        this.gid = gid;
    }

    @Override
    public void run() {
        GListTable table = ImDBService.getInstance().getGListTable();
        if (table == null) {
            ImLog.debug("AddGListItemTask.run, GListTable = null");
            return;
        }
        GroupListItem item = new GroupListItem();
        item.gid = gid;
        item.jts = System.currentTimeMillis();
        // type 0 entries are not kept by the table; a group created here is an ordinary group.
        item.type = 1;
        table.addGListItem(item);
    }
}
