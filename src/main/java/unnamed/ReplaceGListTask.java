package unnamed;

import java.util.ArrayList;

/**
 * Replaces the stored list of joined groups with the list the server sent.
 */
public class ReplaceGListTask implements Runnable {
    private ArrayList<GroupListItem> items;

    public ReplaceGListTask(ArrayList<GroupListItem> items) {
        this.items = items;
    }

    @Override
    public void run() {
        GListTable table = ImDBService.getInstance().getGListTable();
        if (table == null) {
            ImLog.debug("ReplaceGListTask.run, GListTable = null");
            return;
        }
        table.replaceGList(items);
    }
}
