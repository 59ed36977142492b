package unnamed;

import java.util.ArrayList;

/**
 * Replaces the stored list of joined groups with the list the server sent.
 */
public class AddMarksTask implements Runnable {
    private ArrayList<GroupListItem> items;

    public AddMarksTask(ArrayList<GroupListItem> items) {
        this.items = items;
    }

    @Override
    public void run() {
        GListTable table = ImDBService.getInstance().getGListTable();
        if (table == null) {
            ImLog.debug("AddMarksTask.run, GListTable = null");
            return;
        }
        table.replaceGList(items);
    }
}
