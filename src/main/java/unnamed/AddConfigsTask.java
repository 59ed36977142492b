/*
 * Writes a batch of config items to the config table on whatever thread runs it, then runs the
 * optional callback.
 */
package unnamed;

import java.util.ArrayList;

public class AddConfigsTask implements Runnable {
    private ArrayList<UConfigItem> configs = null;
    private Runnable callback = null;

    public AddConfigsTask(ArrayList<UConfigItem> items, Runnable call) {
        this.configs = items;
        this.callback = call;
    }

    @Override
    public void run() {
        // A null or empty list returns before the callback runs. A missing table still lets the
        // callback run.
        if ((null == configs) || configs.isEmpty()) {
            return;
        }

        UConfigTable table = UserDBService.getInstance().getConfigTable();
        if (null != table) {
            table.addConfigs(configs);
        }

        if (null != callback) {
            callback.run();
        }
    }
}
